/*
 * Single gift cell that inflates its layout into itself and shows a GiftBean's image and price.
 * initView looks the views up once and keeps them in fields, so setGiftBean can be called again to
 * rebind the same cell.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.kevin.core.imageloader.FaceImageView;

import vchat.common.entity.GiftBean;
import vchat.faceme.message.R;

public class LiveRoomGiftView extends RelativeLayout {
    FaceImageView giftIcon;
    AppCompatTextView giftCost;

    public LiveRoomGiftView(Context context) {
        this(context, null);
    }

    public LiveRoomGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);

    }

    public LiveRoomGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View giftView =
                LayoutInflater.from(getContext()).inflate(R.layout.item_liveroomgift, this, true);
        giftIcon = ((FaceImageView) giftView.findViewById(R.id.gift_icon));
        giftCost = ((AppCompatTextView) giftView.findViewById(R.id.gift_cost));
    }

    public void setGiftBean(GiftBean giftBean) {
       // giftBean must not be null. Joining the price to an empty string turns it into a
       // CharSequence, so setText never reads the price as a string resource id.
       giftIcon.loadImage(giftBean.getGiftUrl());
        giftCost.setText(""+ giftBean.getGiftPrice() );
    }
}
