/*
 * Gives each RecyclerView item a bottom gap of the given size, except the last item and any view
 * the adapter no longer places.
 */
package vchat.common.itemdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A padding below every item but the last.
 */
public class SimplePaddingDecoration extends RecyclerView.ItemDecoration {
    private final int padding;

    public SimplePaddingDecoration(Context context, int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // Example: with 5 items, positions 0 to 3 get the padding and position 4 gets 0.
        // NO_POSITION also gets 0.
        outRect.set(0, 0, 0, position != RecyclerView.NO_POSITION && position < count - 1 ? padding : 0);
    }
}
