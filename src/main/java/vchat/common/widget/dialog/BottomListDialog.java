/*
 * Shows a full-width dialog anchored to the bottom of the screen with a vertical list of tappable
 * text rows and a cancel view. Callers collect Item objects through the builder, which hands its
 * list to the dialog. onCreate feeds that list to a BaseQuickAdapter that renders each row's text
 * and color. A tap on a row looks up the Item by adapter position and calls its listener with the
 * dialog, which stays open unless the listener closes it.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.app.KlCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vchat.common.R;
import vchat.common.recycler.divider.DividerItemDecoration;

public class BottomListDialog extends AppCompatDialog {

    /**
     * Created together with the dialog so onCreate can attach it to the list; after setNewData it
     * holds the rows that clicks are resolved against.
     */
    private Adapter adapter = new Adapter();

    /**
     * Assigned by the builder, which passes its own list object rather than a copy; onCreate reads
     * it when the dialog is first shown.
     */
    private List<Item> items;

    public BottomListDialog(Context context) {
        // The public entry point applies the bottom-dialog theme and delegates to the private
        // constructor, which takes the theme id.
        this(context, R.style.CommonBottomDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.list_option_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Makes the dialog span the screen width, sit on the bottom edge and grow only as tall as
        // its rows.
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        // 1: vertical orientation
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getContext()
                        , 1);
        dividerItemDecoration.setDrawable(getContext().getResources()
                .getDrawable(R.drawable.list_dialog_item_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
        adapter.setNewData(items);
        // adapter1 is ignored; the row is read from the outer adapter's data at the clicked
        // position. A row with no listener does nothing, and the dialog is passed so the listener
        // can dismiss it.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Item item = adapter.getData().get(position);
            if (item.listener != null) {
                item.listener.onClick(this);
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Uses cancel() rather than dismiss(), so any cancel listener registered on the dialog
        // also runs.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> cancel());
    }

    private BottomListDialog(Context context, int resourceId) {
        super(context, resourceId);
    }

    private static class Adapter extends BaseQuickAdapter<Item, BaseViewHolder> {

        public Adapter() {
            super(R.layout.list_option_dialog_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, Item item) {
            // Called by the adapter for each bound position, copying the row's label and color int
            // onto the single text view.
            helper.setText(R.id.tv, item.getText());
            helper.setTextColor(R.id.tv,item.getColor());
        }
    }

    /**
     * One row of the list, holding a label, a color int and an optional click listener; with a
     * null listener the row is inert.
     */
    public static class Item {
        private CharSequence text;
        private OnClickListener listener;
        private int color;

        public Item(@StringRes int resId, OnClickListener listener) {
            // Resolves the string and the default main text color through the global KlCore
            // context when the Item is constructed, not when the dialog is shown.
            this(KlCore.getContext().getString(resId), KlCore.getContext().getResources().getColor(R.color.common_text_color_main), listener);
        }

        public Item(CharSequence text, int color, OnClickListener listener) {
            this.text = text;
            this.listener = listener;
            this.color = color;
        }


        public Item(CharSequence text, OnClickListener listener) {
            // Uses the same default main text color as the string-resource constructor.
            this(text, KlCore.getContext().getResources().getColor(R.color.common_text_color_main), listener);
        }

        public CharSequence getText() {
            return text;
        }

        public int getColor() {
            return color;
        }
    }

    public interface OnClickListener {
        void onClick(BottomListDialog dialog);
    }

    public static BottomListDialogBuilder newBuilder() {
        return new BottomListDialogBuilder();
    }

    public static class BottomListDialogBuilder {
        private List<Item> items = new ArrayList<>();

        /**
         * Appends in the given order and keeps duplicates. It can be called repeatedly, and a call
         * with no arguments changes nothing.
         */
        public BottomListDialogBuilder addItems(Item... items) {
            Collections.addAll(this.items, items);
            return this;
        }

        public BottomListDialog build(Context context) {
            BottomListDialog dialog = new BottomListDialog(context);
            // The dialog receives this builder's list itself, so two dialogs built from one
            // builder share the same items.
            dialog.items = items;
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            return dialog;
        }
    }


}
