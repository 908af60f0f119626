/*
 * Displays a lure card that either plays paged video covers or shows a user area, and sends each
 * purchase tap to LureManager's pay dialog. The constructors inflate the layout and wire the
 * listeners once. After that, setLureInfo and setState store the data and an integer state, and
 * bindState rebuilds the visible section from both. In state 0, three video cards show covers
 * three at a time, and the refresh button steps through pages before falling back to the pay
 * dialog. The host forwards onShow, onHide and onLeave, which act on the videos and the pair view
 * only in state 0.
 */
package vchat.contacts.match;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;

import vchat.common.entity.LureCoverUsers;
import vchat.common.entity.LureInfo;
import vchat.common.lure.LureManager;
import vchat.common.widget.LurePairView;
import vchat.common.widget.LureSaleBtn;
import vchat.common.widget.MatchLureVideoCardView;
import vchat.common.widget.main.OnlineListView;
import vchat.contacts.R;

public class MatchLureView extends FrameLayout {
    LurePairView pairView;
    OnlineListView onlineView;
    AppCompatTextView videoTitle;
    ConstraintLayout videosLayout;
    ConstraintLayout usersLayout;
    MatchLureVideoCardView videoCard1;
    MatchLureVideoCardView videoCard2;
    MatchLureVideoCardView videoCard3;
    AppCompatTextView productName;
    LureSaleBtn vipButton;
    TextView videosRefresh;
    LureInfo lureInfo;
    /**
     * Selects the section bindState builds: 0 is the video covers with the pair view, 1 is the
     * user area filled with recommended users, and 2 is the user area alone.
     */
    int state = 0;
    /**
     * One-based index of the cover page shown on the cards; it is reset to 1 whenever a different
     * LureInfo arrives.
     */
    int page = 1;
    /**
     * Number of full pages of three covers, computed in setLureInfo and compared with page by the
     * refresh button.
     */
    int pageCount = 1;

    public MatchLureView(@NonNull Context context) {
        this(context, null);
    }

    public MatchLureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MatchLureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        state = 0;
        // Inflates the layout directly into this FrameLayout, so every view found below is a child
        // of this view.
        View rootView = inflate(getContext(), R.layout.item_matchlure, this);
        videoTitle = rootView.findViewById(R.id.video_title);
        videosLayout = rootView.findViewById(R.id.videos_layout);
        usersLayout = rootView.findViewById(R.id.users_layout);
        RelativeLayout vipLayout = rootView.findViewById(R.id.video_layout);
        onlineView = rootView.findViewById(R.id.online_view);
        productName = rootView.findViewById(R.id.product_name);
        videoCard1 = rootView.findViewById(R.id.video1);
        videoCard2 = rootView.findViewById(R.id.video2);
        videoCard3 = rootView.findViewById(R.id.video3);
        vipButton = rootView.findViewById(R.id.vip_btn);
        videosRefresh = rootView.findViewById(R.id.videos_refresh);
        pairView = rootView.findViewById(R.id.lure_pairview);
        onlineView.setRecommend(true);
        // Forwards the id and users chosen in the online list to LureManager unchanged.
        onlineView.setListener((id, users) -> LureManager.getInstance().sendToOnlineUsers(id, users));
        vipButton.setOnClickListener(v -> {
            // The context is cast to AppCompatActivity to reach its fragment manager, so this view
            // must be created with such an activity as its context, or each pay-dialog tap throws.
            LureManager.getInstance().showPayDialog(((AppCompatActivity) getContext()).getSupportFragmentManager(), lureInfo);
        });
        videosRefresh.setOnClickListener(v -> {
            // Advances one page while pages remain and otherwise opens the pay dialog. With
            // pageCount 3, the first two taps show pages 2 and 3 and the third tap opens the
            // dialog; with pageCount 0, the first tap does.
            if (page < pageCount) {
                page++;
                showCoverPage();
            } else {
                LureManager.getInstance().showPayDialog(((AppCompatActivity) getContext()).getSupportFragmentManager(), lureInfo);
            }
        });
        // All three video cards open the same pay dialog for the current lureInfo.
        videoCard1.setOnClickListener(v -> {
            LureManager.getInstance().showPayDialog(((AppCompatActivity) getContext()).getSupportFragmentManager(), lureInfo);
        });
        videoCard2.setOnClickListener(v -> {
            LureManager.getInstance().showPayDialog(((AppCompatActivity) getContext()).getSupportFragmentManager(), lureInfo);
        });
        videoCard3.setOnClickListener(v -> {
            LureManager.getInstance().showPayDialog(((AppCompatActivity) getContext()).getSupportFragmentManager(), lureInfo);
        });
        videoTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after the first layout pass only: the listener removes itself after one
                // call, and exceptions from onLayoutReady are swallowed so that the removal still
                // happens.
                try {
                    onLayoutReady();
                } catch (Exception e) {
                }
                videoTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void onLayoutReady() {
    }

    /**
     * Reads lureInfo in states 0 and 1, so setLureInfo must have run before setState selects
     * either of them; a state outside 0 to 2 changes nothing.
     */
    private void bindState() {
        switch (state) {
            // 0: 视频封面
            case 0:
                videosLayout.setVisibility(View.VISIBLE);
                usersLayout.setVisibility(View.GONE);
                showCoverPage();
                // The pair view is shown only when random match users exist, and hidden otherwise.
                if (lureInfo.getRandomMatchUsers() != null) {
                    pairView.setVisibility(View.VISIBLE);
                    pairView.setData(lureInfo.getRandomMatchUsers());
                } else {
                    pairView.setVisibility(View.GONE);
                }
                // The button always receives the product, null included, while the name text
                // changes only when a product exists, so an earlier name stays in place otherwise.
                vipButton.setPrice(lureInfo.getProduct());
                if (lureInfo.getProduct() != null) {
                    productName.setText(lureInfo.getProduct().getName());
                }
                break;
            // 2: 只显示用户区域
            case 2:
                // Reached after state already holds 1 or 2, so the onHide inside clearVideos skips
                // its body and only the card resets take effect.
                clearVideos();
                videosLayout.setVisibility(View.GONE);
                usersLayout.setVisibility(View.VISIBLE);
                break;
            // 1: 用户区域并填充推荐用户
            case 1:
                clearVideos();
                videosLayout.setVisibility(View.GONE);
                usersLayout.setVisibility(View.VISIBLE);
                onlineView.showOnlineUsers(lureInfo.getRecommendUsers(), lureInfo.getMsgContent());
                break;
        }
    }

    private void showCoverPage() {
        ArrayList<LureCoverUsers> users = lureInfo.getCovers().getCoverUsers();
        // Start index of the current page. For example, page 2 gives index 3, so the cards show
        // covers 3, 4 and 5. With fewer than three covers the remaining cards keep their data.
        int index = (page - 1) * 3;
        if (index < users.size()) videoCard1.setData(users.get(index));
        if (index + 1 < users.size()) videoCard2.setData(users.get(index + 1));
        if (index + 2 < users.size()) videoCard3.setData(users.get(index + 2));
    }

    /**
     * Resumes playback and notifies the pair view only in state 0; in states 1 and 2 the call does
     * nothing beyond the log line.
     */
    public void onShow() {
        LogUtil.log("alex_lureview", "show");
        if (state == 0) {
            resumeVideos();
            pairView.onShow();
        }
    }

    /**
     * Pauses all three cards and calls the pair view's onHide, only in state 0, mirroring onShow.
     */
    public void onHide() {
        if (state == 0) {
            stopVideos();
            pairView.onHide();
        }
    }

    public void onLeave() {
        LogUtil.log("alex_lureview", "leave");
        if (state == 0) {
            pairView.onLeave();
        }
    }

    private void stopVideos() {
        videoCard1.pauseVideo();
        videoCard2.pauseVideo();
        videoCard3.pauseVideo();
    }

    private void resumeVideos() {
        // Only cards that report shouldAutoPlay are started; the others are left as they are.
        if (videoCard1.shouldAutoPlay()) {
            videoCard1.playVideo();
        }
        if (videoCard2.shouldAutoPlay()) {
            videoCard2.playVideo();
        }
        if (videoCard3.shouldAutoPlay()) {
            videoCard3.playVideo();
        }
    }

    /**
     * Resets each card and then runs onHide, which pauses the cards and notifies the pair view
     * only while state is 0.
     */
    public void clearVideos() {
        videoCard1.resetVideo();
        videoCard2.resetVideo();
        videoCard3.resetVideo();
        onHide();
    }

    public void setLureInfo(LureInfo lureInfo) {
        // Compares references, not contents. Passing the same object again logs and skips
        // rebinding, while a new object with equal data resets to page 1 and rebinds.
        if (this.lureInfo != lureInfo) {
            this.lureInfo = lureInfo;
            page = 1;
            // Counts only full pages by integer division: 7 covers give 2 pages and 2 covers give
            // 0, in which case refresh goes straight to the pay dialog.
            pageCount = lureInfo.getCovers().getCoverUsers().size() / 3;
            bindState();
        } else {
            LogUtil.log("alex_lureview", "对象一样的");
        }
    }

    public void setState(int state) {
        // Stores the state before rebinding, so bindState and the lifecycle methods see the new
        // value.
        this.state = state;
        bindState();
    }

    private void setVideoPos(int pos) {
        videoCard1.setPos(pos);
        videoCard2.setPos(pos);
        videoCard3.setPos(pos);
    }

    public void setPos(int pos) {
        // Passes the same position to all three video cards.
        setVideoPos(pos);
    }
}
