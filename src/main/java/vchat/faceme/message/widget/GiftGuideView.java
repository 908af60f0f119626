/*
 * Horizontal strip of gift items that fades in and out and reports the tapped GiftBean to a
 * GiftListener. initView inflates the layout, binds views with ButterKnife, then sets a horizontal
 * layout manager, a 6dp item decoration and the GuideGiftAdapter. setData replaces the adapter's
 * list and its click handler together. mCl is the container that both fade animations act on.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kevin.core.utils.DensityUtil;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.faceme.message.R;
import vchat.faceme.message.R2;
import vchat.faceme.message.view.adapter.GiftItemDecoration;
import vchat.faceme.message.view.adapter.GuideGiftAdapter;

public class GiftGuideView extends LinearLayout {
    public GiftGuideView(Context context) {
        this(context, null);
    }

    public GiftGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GiftGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflatedView = inflate(getContext(), R.layout.conversation_gift_layout, this);
        // Binding has to come before initLayoutManager and the adapter setup, which both use
        // mRecyclerView.
        ButterKnife.bind(inflatedView, this);
        adapter = new GuideGiftAdapter();
        initLayoutManager();
        mRecyclerView
                .addItemDecoration(new GiftItemDecoration(DensityUtil.dpToPx(getContext(), 6f)));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Protected and called from initView after binding, so an override can install another layout
     * manager on the already bound mRecyclerView.
     */
    protected void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The container is made visible first, then fades from transparent to opaque over 500 ms.
     */
    public void showWithAnimation() {
        mCl.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0, 1f);
        animation.setDuration(500);
        mCl.startAnimation(animation);
    }

    public void setData(ArrayList<GiftBean> list) {
        adapter.setNewData(list);
        // The handler looks up position in the list passed to this call. listener is used without
        // a null check, so setListener must be called before the first tap.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            listener.onGiftClick(list.get(position));
        });
    }

    private View inflatedView;

    public void setListener(GiftListener listener) {
        this.listener = listener;
    }

    public interface GiftListener {
        void onGiftClick(GiftBean bean);
    }

    private GiftListener listener;

    @BindView(R2.id.recyler_view) RecyclerView mRecyclerView;
    @BindView(R2.id.cl) ConstraintLayout mCl;
    private GuideGiftAdapter adapter;

    /**
     * Starts a 500 ms fade from opaque to transparent on the container and marks it GONE.
     */
    public void hideWithAnimation() {
        Animation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(500);
        mCl.startAnimation(alphaAnimation);
        mCl.setVisibility(View.GONE);
    }
}
