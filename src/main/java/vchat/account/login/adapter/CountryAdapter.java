/*
 * Recycler adapter that shows each country's flag, dial code in parentheses and name, and marks
 * the row whose code equals the stored selected code.
 */
package vchat.account.login.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.account.R;
import vchat.common.manager.CountryManager;

public class CountryAdapter extends BaseQuickAdapter<CountryManager.Country, BaseViewHolder> {

    private String selectedCode;

    public CountryAdapter(List<CountryManager.Country> data) {
        super(R.layout.layout_item_country, data);
    }

    /**
     * Only stores the code and does not refresh rows, so rows already bound keep their old mark
     * until they are bound again.
     */
    public void setSelectedCode(String code) {
        this.selectedCode = code;
    }

    @Override
    protected void convert(BaseViewHolder helper, CountryManager.Country item) {
        ((FaceImageView) helper.getView(R.id.flag))
                .loadImage(item.getFlag());
        helper.setText(R.id.code, "(" + item.getCode() + ")");
        helper.setText(R.id.name, item.getName());
        // TextUtils.equals treats two nulls as equal, so with no selection set, a country whose
        // code is null would show as selected.
        boolean selected = TextUtils.equals(selectedCode, item.getCode());
        helper.setVisible(R.id.flag_selected, selected);
    }
}
