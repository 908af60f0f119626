package vchat.common.widget.room;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * The place of the coin count in a voice room's layout.
 */
public class RoomCoinView extends FrameLayout {

    public RoomCoinView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
