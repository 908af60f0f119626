/*
 * Compound view that inflates layout_first_charge into itself, binds its image and time label, and
 * starts an animated diamond GIF as soon as it is constructed. Both constructors route through
 * initView.
 */
package vchat.faceme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kevin.core.imageloader.FaceImageView;

import vchat.faceme.R;

public class ItemChargeBtn extends RelativeLayout {

    @BindView(R.id.firstpay_gif)
    FaceImageView faceImageView;
    @BindView(R.id.time)
    TextView time;

    /**
     * There is no Context-only constructor, so the view can be inflated from XML but not created
     * in code with just a Context.
     */
    public ItemChargeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public ItemChargeBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        View.inflate(context, R.layout.layout_first_charge, this);
        // Binding must follow the inflate because the bound ids exist only in the inflated
        // children; otherwise faceImageView would be null on the next line.
        ButterKnife.bind(this);
        faceImageView.asGif(true).load(R.mipmap.firstpay_diamond);
    }
}
