/*
 * Shows gifts in a multi-type list, where each GiftBean is drawn by one of two item providers
 * chosen from its type. The constructor creates both providers before calling finishInitialize.
 * registerItemProvider then hands those providers to the library's provider delegate.
 */
package vchat.faceme.message.view.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.kevin.core.utils.LogUtil;

import java.util.List;

import vchat.common.entity.GiftBean;
import vchat.faceme.message.provider.RoomGiftPackProvider;
import vchat.faceme.message.provider.RoomGiftProvider;

public class RoomGiftListAdapter extends MultipleItemRvAdapter<GiftBean, BaseViewHolder> {
    /**
     * Built with the page style passed to the constructor; the pack provider takes no arguments.
     */
    RoomGiftProvider giftProvider;
    RoomGiftPackProvider giftPackProvider;
    public RoomGiftListAdapter(@Nullable List<GiftBean> data, int pageStyle) {
        super(data);
        giftProvider = new RoomGiftProvider(pageStyle);
        giftPackProvider = new RoomGiftPackProvider();
        // registerItemProvider reads both provider fields, so they are assigned before this call.
        finishInitialize();
    }

    @Override
    protected int getViewType(GiftBean giftBean) {
        LogUtil.info("giftdev","type=="+giftBean.getType());
        // Gift type 1 maps to view type 1. Type 0 and any other value map to view type 0.
        switch (giftBean.getType()){
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(giftProvider);
        mProviderDelegate.registerProvider(giftPackProvider);
    }
}
