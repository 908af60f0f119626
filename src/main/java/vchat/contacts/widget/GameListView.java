/*
 * A FrameLayout that inflates view_game_list and fills its seven image slots from a list of game
 * entries. setData binds each slot to the entry at a fixed index. It loads the entry's icon over a
 * gray placeholder and opens the entry's H5 address in WebActivity when the slot is tapped. A list
 * with fewer than seven entries leaves the slots untouched.
 */
package vchat.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.common.entity.GameCenterBean;
import vchat.common.web.view.WebActivity;
import vchat.contacts.R;

public class GameListView extends FrameLayout {
    private FaceImageView luckyDraw;
    private FaceImageView luckyKnife;
    private FaceImageView luckyWheel;
    private FaceImageView happyScratch;
    private FaceImageView luckyEggs;
    private FaceImageView luckySlots;
    private FaceImageView luckSpin;


    public GameListView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Called once by the three-argument constructor, which both shorter constructors reach;
     * calling it again would inflate the layout into this view a second time.
     */
    public void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_game_list, this);
        luckyDraw = view.findViewById(R.id.lucky_draw);
        luckyKnife = view.findViewById(R.id.lucky_knife);
        luckyWheel = view.findViewById(R.id.lucky_wheel);
        happyScratch = view.findViewById(R.id.happy_scratch);
        luckyEggs = view.findViewById(R.id.lucky_eggs);
        luckySlots = view.findViewById(R.id.lucky_slots);
        luckSpin = view.findViewById(R.id.luck_spin);
    }

    public void setData(List<GameCenterBean.GameInfo> list) {
        // Slots map to indexes 0 through 6 in order. Entries past index 6 are ignored, and a
        // shorter list leaves any earlier icons and click handlers in place.
        if (list.size() >= 7) {
            luckyDraw.placeholder(R.drawable.common_shape_bg_gray_15).load(list.get(0).getIcon_url());
            luckyKnife.placeholder(R.drawable.common_shape_bg_gray_15).load(list.get(1).getIcon_url());
            luckyWheel.placeholder(R.drawable.common_shape_bg_gray_15).load(list.get(2).getIcon_url());
            happyScratch.placeholder(R.drawable.common_shape_bg_gray_15).load(list.get(3).getIcon_url());
            luckyEggs.placeholder(R.drawable.common_shape_bg_gray_15).load(list.get(4).getIcon_url());
            luckySlots.placeholder(R.drawable.common_shape_bg_gray_15).load(list.get(5).getIcon_url());
            luckSpin.placeholder(R.drawable.common_shape_bg_gray_15).load(list.get(6).getIcon_url());
            // Each handler keeps a reference to the list and reads its entry when tapped, so later
            // changes to that list change where the tap leads.
            luckyDraw.setOnClickListener(v -> {
                WebActivity.start(getContext(), list.get(0).getH5_address(), "", true);
            });
            luckyKnife.setOnClickListener(v -> {
                WebActivity.start(getContext(), list.get(1).getH5_address(), "", true);
            });
            luckyWheel.setOnClickListener(v -> {
                WebActivity.start(getContext(), list.get(2).getH5_address(), "", true);
            });
            happyScratch.setOnClickListener(v -> {
                WebActivity.start(getContext(), list.get(3).getH5_address(), "", true);
            });
            luckyEggs.setOnClickListener(v -> {
                WebActivity.start(getContext(), list.get(4).getH5_address(), "", true);
            });
            luckySlots.setOnClickListener(v -> {
                WebActivity.start(getContext(), list.get(5).getH5_address(), "", true);
            });
            luckSpin.setOnClickListener(v -> {
                WebActivity.start(getContext(), list.get(6).getH5_address(), "", true);
            });
        }


    }

    public GameListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


}
