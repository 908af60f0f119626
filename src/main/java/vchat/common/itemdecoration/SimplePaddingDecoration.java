package vchat.common.itemdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same padding in pixels before the first item and after every item of a vertical list, so
 * items are evenly spaced.
 */
public class SimplePaddingDecoration extends RecyclerView.ItemDecoration {
    private final int padding;

    public SimplePaddingDecoration(Context context, int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int top = parent.getChildAdapterPosition(view) == 0 ? padding : 0;
        outRect.set(0, top, 0, padding);
    }
}
