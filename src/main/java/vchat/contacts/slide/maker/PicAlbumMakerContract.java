package vchat.contacts.slide.maker;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

/**
 * The slideshow maker: its preview and the export of the mp4.
 */
public interface PicAlbumMakerContract {

    abstract class Presenter extends ForegroundPresenter<View> {
    }

    interface View extends ForegroundView {
        void onSaveFailed();

        /**
         * Export progress in percent.
         */
        void setProgress(float progress);

        /**
         * True while an export the user asked for is running.
         */
        boolean isMaking();

        void onSaved(String path);
    }
}
