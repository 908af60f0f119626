/*
 * Row view for a membership entry that inflates layout_item_vip and takes its title from the
 * contentStr attribute of the ItemMine styleable. Tapping the charge label records an analytics
 * event and then opens the VIP page through LocalH5Provider, using the context stored at
 * construction.
 */
package vchat.account.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import vchat.account.R;
import vchat.account.R2;
import vchat.common.analytics.Analytics;
import vchat.common.manager.LocalH5Provider;

public class ItemVip extends LinearLayout {

    /**
     * Kept from construction for the click handler below.
     */
    private Context context;

    @BindView(R2.id.content)
    AppCompatTextView content;
    @BindView(R2.id.vip_charge)
    AppCompatTextView vipCharge;

    public ItemVip(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public ItemVip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public ItemVip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        inflate(context, R.layout.layout_item_vip, this);
        ButterKnife.bind(this);

        // Reuses ItemMine's attribute set, so the same contentStr attribute sets this row's title.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ItemMine, defStyleAttr, 0);
        if (typedArray != null) {
            typedArray.hasValue(R.styleable.ItemMine_imageSrc);
            if (typedArray.hasValue(R.styleable.ItemMine_contentStr)) {
                setTitle(typedArray.getString(R.styleable.ItemMine_contentStr));
            }
            typedArray.recycle();
        }

        // Only the charge label is clickable here, not the whole row.
        vipCharge.setOnClickListener(view -> {
            Analytics.getInstance().trackEvent("42");
            LocalH5Provider.getInstance().openVip(this.context, "Vip Center", "?from=3");
        });
    }

    /**
     * Sets the row's main text, separate from the charge label.
     */
    public void setTitle(String content) {
        this.content.setText(content);
    }

    /**
     * Changes only the label of the clickable charge text.
     */
    public void setActionTitle(String content) {
        this.vipCharge.setText(content);
    }
}
