/*
 * Carousel of game banners in a view pager with page dots beneath it, plus a gift combo animation
 * that temporarily covers both. setActivity must be called before setGameData, because it provides
 * both the fragment manager for the adapter and the handler that moves one page forward every
 * three seconds, wrapping from the last page to the first. showCombo hides the pager and dots
 * while the combo plays; showPagerAfterCombo brings them back 500 ms after hiding the combo, and a
 * later showCombo cancels that pending return.
 */
package vchat.faceme.message.widget.room;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import vchat.common.analytics.Analytics;
import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.widget.rtlviewpager.RtlViewPager;
import vchat.faceme.message.R;
import vchat.faceme.message.view.fragment.RoomGameCenterFragment;

public class RoomGameCenterView extends FrameLayout {

    private RtlViewPager viewPager;
    private RoomGiftComboView comboView;
    private LinearLayout dotContainer;

    private FragmentStatePagerItemAdapter adapter;
    private FragmentPagerItems.Creator pagerItemsCreator;

    private Handler handler;
    /**
     * Set once the handler exists; handleMessage schedules the next page only while it is true.
     */
    private boolean handlerReady = false;
    private AppCompatActivity activity;

    /**
     * Kept as a single Runnable instance so showCombo can cancel a pending restore with
     * removeCallbacks.
     */
    private final Runnable showPagerTask = () -> {
        viewPager.setVisibility(VISIBLE);
        dotContainer.setVisibility(VISIBLE);
    };

    public RoomGameCenterView(@NonNull Context context) {
        this(context, null);
    }

    public RoomGameCenterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoomGameCenterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initHandler() {
        handler = new MyHandler(activity);
        handlerReady = true;
    }

    private void initViews() {
        View rootView = inflate(getContext(), R.layout.view_room_game_center, this);
        viewPager = rootView.findViewById(R.id.view_pager);
        comboView = rootView.findViewById(R.id.room_gift_combo);
        dotContainer = rootView.findViewById(R.id.ll_dot);

        // setGameData replaces this creator on each call, so this one holds no pages.
        pagerItemsCreator = FragmentPagerItems.with(getContext());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fewer than two dots means initDots created none, so there is nothing to
                // highlight.
                if (dotContainer.getChildCount() < 2) {
                    return;
                }

                // Dot index matches page index; for example, selecting page 2 of 4 lights the
                // third dot and clears the other three.
                for (int i = 0; i < dotContainer.getChildCount(); i++) {
                    if (i == position) {
                        ((AppCompatImageView) dotContainer.getChildAt(i)).setImageResource(R.drawable.room_dot_selected);
                    } else {
                        ((AppCompatImageView) dotContainer.getChildAt(i)).setImageResource(R.drawable.room_dot_unselected);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public RoomGiftComboView getRoomGiftComboView() {
        return comboView;
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
        initHandler();
    }

    public void setComboAnimationListener(RoomGiftComboView.AnimationListener listener) {
        comboView.setAnimationListener(listener);
    }

    public void setComboClickListener(RoomGiftComboView.OnClickListener listener) {
        comboView.setOnClickListener(listener);
    }

    /**
     * Rebuilds every page from scratch: each banner becomes a RoomGameCenterFragment that gets it
     * as the "gameInfo" argument, and a banner of type 1 also logs a show event.
     */
    public void setGameData(VoiceRoomBannerInfo bannerInfo) {
        pagerItemsCreator = FragmentPagerItems.with(getContext());
        for (int i = 0; i < bannerInfo.getBanner_list().size(); i++) {
            Bundle bundle = new Bundle();
            // The cast requires each banner entry to be Serializable; any other entry throws
            // ClassCastException here.
            bundle.putSerializable("gameInfo", (Serializable) bannerInfo.getBanner_list().get(i));
            pagerItemsCreator.add("", RoomGameCenterFragment.class, bundle);
            if (bannerInfo.getBanner_list().get(i).getType() == 1) {
                Analytics.getInstance().trackShowEventSimple("601");
            }
        }

        adapter = new FragmentStatePagerItemAdapter(activity.getSupportFragmentManager(), pagerItemsCreator.create());
        viewPager.setAdapter(adapter);

        // Removing any pending message 0 first leaves one auto-scroll chain even when data is set
        // again, starting three seconds after the call.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 3000);
        initDots();
    }

    private void initDots() {
        dotContainer.removeAllViews();
        // Zero or one page gets no dots at all.
        if (adapter.getCount() < 2) {
            return;
        }

        // One unselected dot per page, sized and spaced from dimension resources; the first is
        // then marked selected to match page 0.
        for (int i = 0; i < adapter.getCount(); i++) {
            AppCompatImageView imageView = new AppCompatImageView(getContext());
            imageView.setImageResource(R.drawable.room_dot_unselected);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) getContext().getResources().getDimension(R.dimen.dp_8),
                    (int) getContext().getResources().getDimension(R.dimen.dp_4));
            layoutParams.leftMargin = (int) getContext().getResources().getDimension(R.dimen.dp_1);
            layoutParams.rightMargin = (int) getContext().getResources().getDimension(R.dimen.dp_1);
            dotContainer.addView(imageView, layoutParams);
        }

        ((AppCompatImageView) dotContainer.getChildAt(0)).setImageResource(R.drawable.room_dot_selected);
    }

    /**
     * Cancels a pending restore so the pager cannot reappear during the combo; INVISIBLE keeps the
     * pager's space so the layout does not jump.
     */
    public void showCombo() {
        comboView.removeCallbacks(showPagerTask);
        comboView.setVisibility(VISIBLE);
        comboView.playAnimation();
        viewPager.setVisibility(INVISIBLE);
        dotContainer.setVisibility(INVISIBLE);
    }

    public void showPagerAfterCombo() {
        comboView.setVisibility(GONE);
        comboView.postDelayed(showPagerTask, 500);
    }

    /**
     * Removes every pending message and callback, ending the auto-scroll chain until setGameData
     * starts it again.
     */
    public void stopAutoScroll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Holds the activity weakly so a pending message does not keep it alive; as an inner class it
     * still references this view and its adapter.
     */
    private class MyHandler extends Handler {

        private WeakReference<AppCompatActivity> activityRef;

        public MyHandler(AppCompatActivity activity) {
            activityRef = new WeakReference<AppCompatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AppCompatActivity activity = activityRef.get();
            // Ends the chain without rescheduling once the activity is gone or the adapter has no
            // pages.
            if (activity == null || adapter.getCount() <= 0) {
                return;
            }

            // Wraps around: with 3 pages, page 2 goes back to 0, and any other page moves one
            // forward.
            if (viewPager.getCurrentItem() >= adapter.getCount() - 1) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            // Reschedules only with two or more pages, so a single banner is not cycled again.
            if (handlerReady && adapter.getCount() > 1) {
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        }
    }
}
