/*
 * Shows an emoji picker as a seven-column grid with a delete button. initView starts
 * presenter.loadEmojis, and the results come back through showEmojis, which replaces the item list
 * and hands it to the adapter. The adapter picks a provider by item type, and both providers bind
 * the item text into the same cell layout. Tapping a non-placeholder cell sends an add-emoji event
 * with its text through the emotion provider. The delete button sends key event 67 through the
 * same provider.
 */
package vchat.faceme.message.view.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import vchat.common.mvp.ForegroundFragment;
import vchat.common.provider.ProviderFactory;
import vchat.faceme.message.R;
import vchat.faceme.message.presenter.EmotionEmojiContract;
import vchat.faceme.message.presenter.EmotionEmojiPresenter;

public class EmotionEmojiFragment extends ForegroundFragment<EmotionEmojiContract.Presenter> implements EmotionEmojiContract.View {

    private Adapter adapter;
    private View delView;

    /**
     * The adapter and an empty list are created in the constructor, so both exist before the view
     * does.
     */
    public EmotionEmojiFragment() {
        adapter = new Adapter();
        items = new ArrayList<>();
    }

    /**
     * showEmojis replaces this list; it never appends to it.
     */
    private List<EmotionEmojiContract.Item> items;

    private void refreshAdapterData() {
        adapter.setNewData(items);
    }

    @Override
    protected void initView(View view) {
        delView = view.findViewById(R.id.del_icon);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        // This span count of 7 must match spanCount in the decoration below, which works out each
        // cell's column from its adapter position.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7, GridLayoutManager.VERTICAL, false);
        int verticalGap = DensityUtil.dpToPx(KlCore.getContext(), 11);
        int horizontalGap = DensityUtil.dpToPx(KlCore.getContext(), 12);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                int spanCount = 7;
                int column = childAdapterPosition % spanCount;

                // Shares the horizontal gap so that every cell gives up the same width. With a gap
                // of 14px, column 0 gets left 0 and right 12, column 3 gets 6 and 6, and column 6
                // gets 12 and 0. Each pair of neighbours is then separated by the full 14px.
                outRect.left = column * horizontalGap / spanCount;
                outRect.right = horizontalGap - (column + 1) * horizontalGap / spanCount;
                // Only rows after the first get the vertical gap, so there is no space above the
                // first row.
                if (childAdapterPosition >= spanCount) {
                    outRect.top = verticalGap;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter.setOnItemClickListener((adapter, view1, position) -> {
            // Reads the item through this.adapter because the lambda's first parameter, also named
            // adapter, shadows the field.
            EmotionEmojiContract.Item item = (EmotionEmojiContract.Item) this.adapter.getData().get(position);
            // Placeholder cells are drawn but ignored when tapped.
            if (item.getItemType() != EmotionEmojiContract.Item.TYPE_PLACEHOLDER) {
                ProviderFactory.getInstance().getEmotionProvider().sendAddEmojiEvent(item.getText());
            }
        });

        presenter.loadEmojis();
        delView.setOnClickListener(v -> {
            //删除
            ProviderFactory.getInstance().getEmotionProvider().sendEmojiKeyEvent(67);
        });
    }

    private static class Adapter extends MultipleItemRvAdapter<EmotionEmojiContract.Item, BaseViewHolder> {

        Adapter() {
            super(null);
            // finishInitialize runs registerItemProvider, so both providers are registered before
            // the adapter receives any data.
            finishInitialize();
        }

        @Override
        protected int getViewType(EmotionEmojiContract.Item bean) {
            return bean.getItemType();
        }

        @Override
        public void registerItemProvider() {
            // One provider per item type. getViewType returns the item type unchanged.
            mProviderDelegate.registerProvider(new EmojiProvider());
            mProviderDelegate.registerProvider(new PlaceholderProvider());
        }
    }

    @Override
    public void showEmojis(List<EmotionEmojiContract.Item> items) {
        this.items = items;
        refreshAdapterData();
    }

    private static abstract class AbsEmojiProvider extends BaseItemProvider<EmotionEmojiContract.Item, BaseViewHolder> {
        @Override
        public void convert(BaseViewHolder helper, EmotionEmojiContract.Item data, int position) {
            // Both providers bind the text into the view with id tv. A placeholder cell therefore
            // shows whatever text its item carries.
            helper.setText(R.id.tv, data.getText());
        }
    }

    private static class EmojiProvider extends AbsEmojiProvider {
        @Override
        public int layout() {
            return R.layout.fragment_emotion_emoji_item;
        }

        @Override
        public int viewType() {
            return EmotionEmojiContract.Item.TYPE_EMOJI;
        }
    }

    /** A placeholder shows in the emoji cell too. */
    private static class PlaceholderProvider extends EmojiProvider {
        @Override
        public int viewType() {
            // Keeps EmojiProvider's layout and binding and only changes the view type it handles.
            return EmotionEmojiContract.Item.TYPE_PLACEHOLDER;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_emotion_emoji_list;
    }

    @Override
    protected EmotionEmojiContract.Presenter createPresenter() {
        return new EmotionEmojiPresenter();
    }

    @Override
    public void setEmojiEnabled(boolean enable) {
        // The delete button's enabled state is the inverse of the argument: passing true disables
        // it.
        delView.setEnabled(!enable);
    }

}
