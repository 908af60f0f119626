/*
 * Binds each game entry to a row: its icon is loaded from its URL, and a tap opens its H5 address
 * through LocalH5Provider with the fixed from-value "109".
 */
package vchat.contacts.adapter;

import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.ad.AdapterAdPresenter;
import vchat.common.entity.GameCenterBean;
import vchat.common.manager.LocalH5Provider;
import vchat.contacts.R;

/**
 * The games below the Game Center's header: each opens its page.
 */
public class GameCenterAdapter extends BaseQuickAdapter<GameCenterBean.GameInfo, BaseViewHolder> {

    private final AdapterAdPresenter adPresenter;

    public GameCenterAdapter(List<GameCenterBean.GameInfo> data, AdapterAdPresenter adPresenter) {
        super(R.layout.contacts_game_center_item, data);
        this.adPresenter = adPresenter;
    }

    @Override
    protected void convert(BaseViewHolder helper, GameCenterBean.GameInfo item) {
        helper.<FaceImageView>getView(R.id.icon).loadUrl(item.getIcon_url());
        // The listener is set again on every bind, so a recycled row opens the address of the
        // entry it now shows.
        helper.itemView.setOnClickListener(v ->
                LocalH5Provider.getInstance().openUrlWithFrom(v.getContext(), item.getH5_address(), "109"));
    }
}
