/*
 * Stops GifVideoView players inside RecyclerView rows once those rows leave the screen.
 * registerScrollListener installs two listeners on the list. A scroll listener tracks the first
 * and last visible positions and the edge rows, and pauses the old edge row whenever the visible
 * window moves. A detach listener pauses any row removed from the window, and both routes end in
 * pauseVideoViews. The constructor only stores the list, so nothing happens until
 * registerScrollListener is called, and each call adds another pair of listeners.
 */
package vchat.faceme.message.utily;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.utils.LogUtil;

import vchat.faceme.message.R;
import vchat.faceme.message.widget.GifVideoView;

public class PLVideoLifeManager {
    RecyclerView recyclerView;
    /**
     * Starts at -1 so the first onScrolled, with a first position of 0 or more, takes the forward
     * branch and seeds the positions and edge views. Pausing the still-null edge view at that
     * point does nothing.
     */
    private int firstVisiblePosition = -1;
    private int lastVisiblePosition;
    /**
     * Edge rows captured at the last position change; the row that leaves next is paused through
     * these references.
     */
    private View firstItemView;
    private View lastItemView;

    public PLVideoLifeManager(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * 添加滚动监听回调
     */
    public void registerScrollListener() {
        //滚动监听，当可视区域的第一个或者最后一个遍历变化时
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                             @Override
                                             public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                 super.onScrolled(recyclerView, dx, dy);
                                                 RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                                                 // Position tracking works only with a
                                                 // LinearLayoutManager; other layout managers rely on
                                                 // the detach listener alone.
                                                 if (layoutManager instanceof LinearLayoutManager) {
                                                     LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                                                     //获取最后一个可见的position
                                                     int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                                                     //获取第一个可见的position
                                                     int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                                                     //获取子view数量
                                                     int itemCount = linearLayoutManager.getChildCount();
                                                     // A larger first visible position means the list
                                                     // moved toward later items, so the previous top row
                                                     // is paused before the edges are captured again.
                                                     if (PLVideoLifeManager.this.firstVisiblePosition < firstVisiblePosition) {
                                                         //向下滑动
                                                         PLVideoLifeManager.this.firstVisiblePosition = firstVisiblePosition;
                                                         PLVideoLifeManager.this.lastVisiblePosition = lastVisiblePosition;

                                                         pauseVideoViews(firstItemView);
                                                         firstItemView = recyclerView.getChildAt(0);
                                                         // getChildCount counts attached children, so these
                                                         // are the first and last attached rows.
                                                         lastItemView = recyclerView.getChildAt(itemCount - 1);
                                                     } else if (PLVideoLifeManager.this.lastVisiblePosition > lastVisiblePosition) {
                                                         //向上滑动
                                                         PLVideoLifeManager.this.firstVisiblePosition = firstVisiblePosition;
                                                         PLVideoLifeManager.this.lastVisiblePosition = lastVisiblePosition;
                                                         pauseVideoViews(lastItemView);

                                                         firstItemView = recyclerView.getChildAt(0);
                                                         lastItemView = recyclerView.getChildAt(itemCount - 1);
                                                     }
                                                 }
                                             }
                                         }
        );
        // Every item that leaves the screen is stopped, including ones passed in a single fast scroll step.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Attaching needs no action; only detaching stops players.
                pauseVideoViews(view);
            }
        });

    }

    //=================*7牛播放器*===============================
    public void pauseVideoViews(View itemView) {
        // A null view is ignored. A row may hold a receive player, a send player or neither, and
        // each one found is stopped and reset.
        if (itemView != null) {
            GifVideoView receiveVideo = itemView.findViewById(R.id.video_view_receive);
            if (receiveVideo != null) {
                LogUtil.info("jane_plvideo_manager", "停止七牛播放器 receive");
                receiveVideo.stopAndReset();
            }
            GifVideoView sendVideo = itemView.findViewById(R.id.video_view_send);
            if (sendVideo != null) {
                LogUtil.info("jane_plvideo_manager", "停止七牛播放器 send");
                sendVideo.stopAndReset();
            }
        }
    }
}
