package vchat.common.player;

import com.opensource.svgaplayer.SVGAVideoEntity;

import vchat.common.mvp.ForegroundView;

/**
 * A screen that plays gift animations loaded by SvgaPlayPresenter.
 */
public interface SvgaPlayerContract {

    interface View extends ForegroundView {
        /**
         * Called on the main thread with each animation once it is parsed.
         */
        void showSvga(SVGAVideoEntity entity);
    }
}
