/*
 * Plays SVGA animations in an SVGAImageView using the shared SVGAParser, decoding either from a
 * URL or from a file name in the app's assets. Each method hands decoding to the parser, then sets
 * the decoded video item and starts playback from the completion callback, so the view changes
 * only once decoding has finished.
 */
package vchat.common.util;

import android.view.View;

import com.kevin.core.utils.LogUtil;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;

public class SVGALoader {

    /**
     * 设置循环次数并从 URL 解析动画
     */
    public static void loadFromUrl(SVGAImageView svgaImage, String url, int loop, SVGAParser.ParseCompletion listener) {
        try {
            // The loop count is set before decoding starts; the caller's listener receives the
            // result and must set the video item and start playback itself.
            svgaImage.setLoops(loop);
            // A malformed URL throws before decoding starts, so in that case the listener is never
            // called.
            SVGAParser.Companion.shareParser().decodeFromURL(new URL(url), listener);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other loaders, this one sets the view to GONE when the onFinished callback of
     * SVGACallback fires.
     */
    public static void playAnimation(final SVGAImageView svgaImage, final String url) {
        LogUtil.info("svga_animation", "开始播放动画");
        // Despite its name, url is an asset file name here, because decodeFromAssets reads from
        // the assets folder.
        SVGAParser.Companion.shareParser().decodeFromAssets(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                svgaImage.setVideoItem(videoItem);
                svgaImage.startAnimation();
                // The callback is attached right after startAnimation; onFinished hides the view
                // so it does not stay on its last frame.
                svgaImage.setCallback(new SVGACallback() {
                    @Override
                    public void onStep(int i, double v) {

                    }

                    @Override
                    public void onRepeat() {

                    }

                    @Override
                    public void onFinished() {
                        svgaImage.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError() {
                LogUtil.info("svga_animation", "onError");
            }
        });
    }

    public static void playUrlAnimation(final SVGAImageView svgaImage, String urlAsset) {
        try {
            SVGAParser.Companion.shareParser().decodeFromURL(new URL(urlAsset), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                    svgaImage.setVideoItem(videoItem);
                    svgaImage.startAnimation();
                }

                // Decode failures are ignored here without logging.
                @Override
                public void onError() {

                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public static void loadAnimation(final SVGAImageView svgaImage, String urlAsset) {
        // Works like playAnimation but leaves the view visible after playback ends.
        SVGAParser.Companion.shareParser().decodeFromAssets(urlAsset, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                svgaImage.setVideoItem(videoItem);
                svgaImage.startAnimation();
            }

            @Override
            public void onError() {
                LogUtil.info("svga_animation", "onError");
            }
        });
    }

}
