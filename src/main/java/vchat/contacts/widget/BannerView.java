/*
 * A RelativeLayout that inflates view_banner into itself and shows one remote image, loaded by URL
 * with or without a placeholder drawable.
 */
package vchat.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

import com.kevin.core.imageloader.FaceImageView;

import vchat.contacts.R;

public class BannerView extends RelativeLayout {

    FaceImageView image;

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_banner, this);
        image = view.findViewById(R.id.banner_image);
    }

    /**
     * Both shorter constructors chain to the three-argument one, so the layout is inflated exactly
     * once per instance.
     */
    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setImageUrl(String url){
        image.load(url);
    }

    public void setImageWithPlaceholder(@DrawableRes int drawable, String url){
        image.placeholder(drawable).load(url);
    }
}
