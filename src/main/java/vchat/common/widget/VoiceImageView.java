package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import vchat.common.R;

/**
 * Shows the loudness of the recording as one of five level images. The value is the recorder's
 * level in decibels: 20 dB or less is the quietest image, and every further 12 dB is one level up.
 */
public class VoiceImageView extends AppCompatImageView {
    private static final int[] LEVELS = {
            R.drawable.common_ic_0,
            R.drawable.common_ic_1,
            R.drawable.common_ic_2,
            R.drawable.common_ic_3,
            R.drawable.common_ic_4
    };

    public VoiceImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVoice(double db) {
        int level = (int) ((db - 20) / 12);
        level = Math.max(0, Math.min(LEVELS.length - 1, level));
        setImageResource(LEVELS[level]);
    }
}
