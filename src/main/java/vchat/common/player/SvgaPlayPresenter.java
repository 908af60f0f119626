package vchat.common.player;

import com.kevin.core.utils.LogUtil;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;

import vchat.common.mvp.ForegroundPresenter;

/**
 * Loads gift animations by URL and hands each to the view, in the order they finish loading.
 */
public class SvgaPlayPresenter extends ForegroundPresenter<SvgaPlayerContract.View> {

    /**
     * A URL that is not valid, or an animation that cannot be parsed, is logged and skipped.
     */
    public void play(String url) {
        URL address;
        try {
            address = new URL(url);
        } catch (MalformedURLException e) {
            LogUtil.e("svga_player", "bad url " + url, e);
            return;
        }
        SVGAParser.Companion.shareParser().decodeFromURL(address, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                // The screen may have gone while the animation was loading.
                if (view != null) {
                    view.showSvga(videoItem);
                }
            }

            @Override
            public void onError() {
                LogUtil.e("svga_player", "parse failed " + url);
            }
        });
    }
}
