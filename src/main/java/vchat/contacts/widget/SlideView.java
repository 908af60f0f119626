/*
 * A slide item view that inflates slide_view and shows a Slide's preview image and name. The name
 * appears in both a normal title and a focus title. setProgress fades the focus title and the
 * "out" view together by how far the item is from the focused position. This lets a pager or
 * carousel crossfade the two title styles as it scrolls.
 */
package vchat.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.imageloader.FaceImageView;

import vchat.contacts.R;
import vchat.contacts.slide.Slide;

public class SlideView extends FrameLayout {

    private FaceImageView avatar;

    private TextView titleView;
    private TextView titleFocusView;

    private View outView;

    public SlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.slide_view, this);

        avatar = (FaceImageView) findViewById(R.id.face_image_view);
        titleView = (TextView) findViewById(R.id.title);
        titleFocusView = (TextView) findViewById(R.id.title_focus);

        outView = findViewById(R.id.out);
    }

    public void setData(Slide slide){
        avatar.loadImage(slide.getPreviewUrl());
        titleView.setText(slide.getName());
        titleFocusView.setText(slide.getName());
    }

    /**
     * Uses the magnitude of the offset, so moving left or right fades the same way. For example, 0
     * gives alpha 1, ±0.25 gives 0.75, and ±1 makes both views transparent.
     */
    public void setProgress(float progress){
        progress = Math.abs(progress);

        progress = 1 - progress;

        outView.setAlpha(progress);
        titleFocusView.setAlpha(progress);
    }
}
