/*
 * Every card gets the same space on all four sides, so with space 8 two neighbouring cards are 16
 * apart while the grid's outer edge gets 8.
 */
package vchat.contacts.recommended;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the cards of a recommend grid.
 */
public class RecommendItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public RecommendItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
