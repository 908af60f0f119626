package vchat.common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import vchat.common.R;
import vchat.common.entity.ProductInfo;

/**
 * The buy button of a lure offer: the price in the user's country, with the original price struck
 * through beside it.
 */
public class LureSaleBtn extends LinearLayout {
    private final TextView priceView;
    private final TextView originPriceView;

    public LureSaleBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_lure_sale_btn, this);
        priceView = findViewById(R.id.price);
        originPriceView = findViewById(R.id.origin_price);
        originPriceView.setPaintFlags(originPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * A null product leaves both prices empty.
     */
    public void setPrice(@Nullable ProductInfo product) {
        priceView.setText(product != null ? product.getDisplay_country_price() : "");
        originPriceView.setText(product != null ? product.getDisplay_country_origin_price() : "");
    }
}
