/*
 * Holds an SVGA player and a FaceImageView, both found in one inflated layout. playAnimation loads
 * the icon and then the SVGA file through SVGALoader, and it starts playback and sets the finish
 * callback only once parsing completes. loadImage skips the animation and shows the icon at once.
 * Both methods use views found in init, which every constructor reaches.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.kevin.core.imageloader.FaceImageView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import org.jetbrains.annotations.NotNull;

import vchat.common.util.SVGALoader;
import vchat.faceme.message.R;

/**
 * Frame that plays an SVGA animation and shows a static image when the animation reaches its
 * callback method onFinished(), or directly through loadImage.
 */
public class AnimationImageView extends FrameLayout {

    private View root;

    private FaceImageView imageView;

    private SVGAImageView svgImageView;

    public AnimationImageView(Context context) {
        this(context, null);
    }

    public AnimationImageView(Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor.
        this(context, attrs, -1);
    }

    private void init() {
        root = FrameLayout.inflate(getContext(), R.layout.room_game_animation_layout, this);
        ButterKnife.bind(root, this);
        svgImageView = root.findViewById(R.id.svg_image_view);
        imageView = root.findViewById(R.id.image_view);
    }

    public AnimationImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The icon is loaded while the image is hidden. It becomes visible only from the callback's
     * onFinished(). If the load fails, the error handler makes the image visible at once.
     */
    public void playAnimation(String svgPath, String icon) {
        // The image is hidden before loading, so the icon stays out of sight while the SVGA file
        // loads and plays.
        imageView.setVisibility(GONE);
        imageView.setImageUrl(icon);
        SVGALoader.loadFromUrl(svgImageView, svgPath, 1,
                new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                        svgImageView.setVideoItem(svgaVideoEntity);
                        svgImageView.startAnimation();
                        // The callback is attached after startAnimation. onFinished is the only
                        // one of its methods that does anything.
                        svgImageView.setCallback(new SVGACallback() {
                            @Override
                            public void onRepeat() {
                            }

                            @Override
                            public void onFinished() {
                                imageView.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onStep(int i, double v) {

                            }
                        });
                    }

                    @Override
                    public void onError() {
                        imageView.setVisibility(VISIBLE);
                    }
                });
    }

    /**
     * Does not touch svgImageView. If an animation is still playing, it keeps running, and its
     * onFinished callback will set the image visible again.
     */
    public void loadImage(String icon) {
        imageView.setImageUrl(icon);
        imageView.setVisibility(VISIBLE);
    }
}
