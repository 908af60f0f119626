/*
 * Gallery page for a still image. In thumbnail mode it loads the thumbnail into a plain image view
 * and forwards taps to the callback only after that image has loaded. Otherwise it shows the same
 * image in a photo view where a tap closes the hosting activity.
 */
package vchat.common.widget.mediagallery;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.brinotia.deercommon.basemvp.BasePresenter;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.imageloader.FacePhotoView;
import com.kevin.core.imageloader.OnImageLoadedListener;

import vchat.common.R;

public class MGPicFragment extends BaseMgFragment {
    FaceImageView imageView;
    FacePhotoView photoView;
    /**
     * Holds the latest load result; a failed load sets it back to false so taps are ignored again.
     */
    boolean thumbnailLoaded = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mg_pic;
    }

    @Override
    protected void initViews(View view) {
        // Runs first so mediaInfo and thumbnailMode are filled before either branch reads them.
        super.initViews(view);
        imageView = view.findViewById(R.id.face_image_view);
        photoView = view.findViewById(R.id.face_photo_view);

        // Only the view for the chosen mode is made visible here; the other keeps whatever
        // visibility the layout gives it.
        if (thumbnailMode) {
            imageView.setVisibility(View.VISIBLE);
            imageView
                    .placeholder(new ColorDrawable(0xFFF5F5F5))
                    .listener(new OnImageLoadedListener() {
                        @Override
                        public void onLoadSuccess(int width, int height) {
                            thumbnailLoaded = true;
                        }

                        @Override
                        public void onLoadFailed(Throwable throwable) {
                            thumbnailLoaded = false;
                        }
                    })
                    .load(mediaInfo.getThumbnail());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before a successful load, or with no callback set, do nothing.
                    if (thumbnailLoaded && callback != null) {
                        callback.onItemClick(position);
                    }
                }
            });
        } else {
            photoView.setVisibility(View.VISIBLE);
            // The full view loads the same thumbnail address as thumbnail mode.
            photoView.load(mediaInfo.getThumbnail());
            photoView.setOnPhotoTapListener(new FacePhotoView.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(FacePhotoView view) {
                    Activity activity = getActivity();
                    // The activity is null once the fragment is detached, so the tap is then
                    // ignored.
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
