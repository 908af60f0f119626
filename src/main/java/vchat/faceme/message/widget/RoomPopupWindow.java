/*
 * Shows a popup with a vertical list of PopupBean rows, each an optional image plus text, and
 * reports taps by position to a listener. The constructor inflates the content and binds the
 * adapter to the given list. showAtView then sets size and focus and places the content centered
 * under an anchor view. The click handler reads the listener field at tap time, so the listener
 * can be set at any point before a tap.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.DensityUtil;

import java.util.List;

import vchat.common.entity.PopupBean;
import vchat.faceme.message.R;

/**
 * 统一 Popup
 */
public class RoomPopupWindow extends PopupWindow {

    RecyclerView recyclerView;
    AppCompatImageView arrowView;
    IRoomPopup listener;
    Context context;
    List<PopupBean> items;
    Adapter adapter;

    /**
     * isReceive controls only the arrow, which is hidden when it is false.
     */
    public RoomPopupWindow(Context context, List<PopupBean> items, boolean isReceive) {
        this.items = items;
        this.context = context;
        initView(context, isReceive);
    }

    private void initView(Context context, boolean isReceive) {
        View root = LayoutInflater.from(context).inflate(R.layout.message_popupwindow, null);
        setContentView(root);
        arrowView = root.findViewById(R.id.arraw);
        recyclerView = root.findViewById(R.id.rv);
        if (!isReceive) {
            arrowView.setVisibility(View.GONE);
        }
        adapter = new Adapter(R.layout.item_roompop, items);
        // A tap is ignored while no listener is set.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (listener != null) {
                listener.onPopupItemClick(position);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    public void setPopupListener(IRoomPopup listener) {
        this.listener = listener;
    }

    public void showAtView(View view) {
        // Outside-touchable together with focusable lets a touch outside the popup dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] screen = new int[2];
        view.getLocationInWindow(screen);
        // Constraining the list to both edges of the popup root centers it across the content.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        params.startToStart = R.id.popup_root;
        params.endToEnd = R.id.popup_root;
        recyclerView.setLayoutParams(params);
        // x centers the content on the anchor: an anchor at x 100 that is 200 wide, with content
        // 120 wide, gives 100 + 100 − 60 = 140. y places the content 20dp below the anchor's
        // bottom edge. Both widths come from SizeUtils measuring the views, because the content
        // has not been laid out yet.
        showAtLocation(view, Gravity.NO_GRAVITY, screen[0] + SizeUtils.getMeasuredWidth(view) / 2
                                                  - SizeUtils.getMeasuredWidth(getContentView()) / 2,
                       screen[1]
                       + view.getHeight() + DensityUtil.dpToPx(this.context, 20.0F));
    }

    public interface IRoomPopup {
        void onPopupItemClick(int position);
    }

    class Adapter extends BaseQuickAdapter<PopupBean, BaseViewHolder> {

        public Adapter(int layoutResId, @Nullable List<PopupBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PopupBean item) {
            FaceImageView img = helper.getView(R.id.pop_image);
            AppCompatTextView tv = helper.getView(R.id.pop_text);
            RelativeLayout rl = helper.getView(R.id.content_layout);
            View line = helper.getView(R.id.pop_line);
            // With neither a URL nor a resource, the image is hidden and the text block is
            // centered. When both are set, a non-empty URL wins over the resource.
            if (TextUtils.isEmpty(item.getImageUrl()) && item.getImgRes() == 0) {
                img.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                rl.setLayoutParams(params);
            } else if (!TextUtils.isEmpty(item.getImageUrl())) {
                img.loader().loadUrl(item.getImageUrl());
            } else {
                img.loader().loadRes(item.getImgRes());
            }
            tv.setText(item.getText());
            // The last row hides its divider and every other row shows it. Both branches must set
            // it because row views are reused.
            if (helper.getAdapterPosition() == getData().size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

        }
    }
}
