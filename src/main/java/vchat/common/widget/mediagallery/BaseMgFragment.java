/*
 * Base page of the media gallery that reads one media item and a display mode from its fragment
 * arguments, stores its own index, and reports taps to an optional callback. Subclasses call
 * super.initViews before using mediaInfo or thumbnailMode.
 */
package vchat.common.widget.mediagallery;

import android.os.Bundle;
import android.view.View;

import com.brinotia.deercommon.basemvp.BasePresenter;

import vchat.common.entity.MediaGalleryInfo;
import vchat.common.mvp.ForegroundFragment;

public abstract class BaseMgFragment extends ForegroundFragment {
    public interface IBaseMg {
        boolean onItemClick(int position);
    }

    MediaGalleryInfo mediaInfo;
    boolean thumbnailMode = true;
    IBaseMg callback = null;
    int position = 0;

    public void setCallback(IBaseMg callback) {
        this.callback = callback;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews(View view) {
        Bundle bundle = getArguments();
        // Arguments must be set with these keys; a missing "key_mode" reads as false, the
        // full-view mode, replacing the field's default of true.
        mediaInfo = bundle.getParcelable("media_gallery_info");
        thumbnailMode = bundle.getBoolean("key_mode");
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
