/*
 * Feeds a mixed list to a RecyclerView of full-page items. RecommendUser entries become
 * MatchUserView pages, LureInfo entries share one lazily built MatchLureView, and a MatchCountDown
 * entry uses the MatchLastView passed to the constructor. setData swaps the list and redraws
 * everything. setSelectedPosition marks the current page, and binding uses it to resume or pause a
 * user's video and to show or leave the lure view. The IMatchUser listener is handed to each user
 * view when that view is created.
 */
package vchat.contacts.match;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.LureInfo;
import vchat.common.entity.MatchCountDown;
import vchat.common.entity.RecommendUser;
import vchat.common.manager.MatchManager;

public class MatchAdapter extends RecyclerView.Adapter {
    /**
     * A raw list whose element class picks the view type; getData returns this same list, not a
     * copy.
     */
    List data = new ArrayList<>();
    IMatchUser userListener;
    /**
     * -1 means no page is selected, so every bound user view pauses and the lure view gets
     * onLeave.
     */
    int selectedPosition = -1;
    MatchLureView lureView;
    MatchLastView lastView;

    public MatchAdapter(MatchLastView lastView) {
        this.lastView = lastView;
    }

    public void setUserListener(IMatchUser userListener) {
        this.userListener = userListener;
    }

    public List getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = data.get(position);
        // Type 1 is the countdown, 2 is the lure, and anything else is 0, so any other object is
        // cast to RecommendUser at bind time.
        return obj instanceof MatchCountDown ? 1 : (obj instanceof LureInfo ? 2 : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        LogUtil.log("kevin_match", "onBindViewHolder：" + type + " position:" + position);
        // Type 1 needs no binding here, because its view is the MatchLastView passed in.
        if (type == 0) {
            MatchUserView view = (MatchUserView) holder.itemView;
            view.setPosition(position);
            view.setUser((RecommendUser) data.get(position));
            // Video resumes only at the selected position while MatchManager reports the match
            // paused and not on the match page. Every other case pauses, so pages that are not
            // selected stop playing.
            if (selectedPosition == position && MatchManager.getInstance().isMatchPaused() && !MatchManager.getInstance().isOnMatchPage()) {
                LogUtil.log("kevin_match", "去播放");
                view.resumeVideo();
            } else {
                LogUtil.log("kevin_match", "去暂停");
                view.pauseVideo();
            }
        } else if (type == 2) {
            LureInfo info = (LureInfo) data.get(position);
            // Every lure position binds the same view instance, so its info and position reflect
            // the most recent bind.
            lureView.setLureInfo(info);
            lureView.setPos(position);
            if (selectedPosition == position) {
                lureView.onShow();
            } else {
                lureView.onLeave();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LogUtil.log("kevin_match", "onCreateViewHolder：" + viewType);
        if (viewType == 0) {
            MatchUserView view = new MatchUserView(viewGroup.getContext(), null);
            // The listener is read only here, so setUserListener must run before user views are
            // created; views that already exist keep their old listener.
            view.setListener(userListener);
            view.adjustTagLayoutTop();
            view.adjustChatLayoutTop();
            // MATCH_PARENT both ways, so each user fills the whole page.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new UserViewHolder(view);
        } else if (viewType == 2) {
            // Only one MatchLureView exists, and later lure holders wrap that same view. Its
            // padding keeps content clear of the status bar at the top and leaves 56 dp at the
            // bottom, and -1 for both sizes means MATCH_PARENT.
            if (lureView == null) {
                lureView = new MatchLureView(viewGroup.getContext());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
                lureView.setPadding(0, StatusBarUtil.getStatusBarHeight(viewGroup.getContext()), 0, DensityUtil.dpToPx(viewGroup.getContext(), 56.0F));
                lureView.setLayoutParams(lp);
            }
            return new LureViewHolder(lureView);
        } else {
            return new CountDownViewHolder(lastView);
        }
    }

    /**
     * Stores the position without notifying, so the new choice takes effect only at the next bind.
     */
    public void setSelectedPosition(int matchUserPosition) {
        selectedPosition = matchUserPosition;
    }

    public void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class CountDownViewHolder extends RecyclerView.ViewHolder {
        public CountDownViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class LureViewHolder extends RecyclerView.ViewHolder {
        public LureViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks that are set on each MatchUserView when onCreateViewHolder builds it.
     */
    public interface IMatchUser {
        boolean isSwipeEnabled();

        void onUserReject(RecommendUser info, int pos);

        void onUserInvite(RecommendUser info, int pos);

        void onUserMore(RecommendUser user, int rotation);

        void onUserAccept(RecommendUser user, int pos);

        void onUserSkip(RecommendUser user, int pos);
    }

}
