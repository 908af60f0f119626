/*
 * Variant of the recommended-users page for the first tab: a two-column grid with its own item
 * layout and, when the configuration holds an enabled banner for the recommend position, a header
 * banner above the list. With an image the banner opens its link in a web page; without one it
 * shows a bundled placeholder that opens the game center or the lottery, depending on whether a
 * game center address is configured. All of this is set up once in initView after the base page
 * has created the adapter.
 */
package vchat.contacts.recommended;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.kevin.core.utils.DensityUtil;

import java.util.List;

import vchat.common.analytics.Analytics;
import vchat.common.entity.CommonBanner;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.web.view.WebActivity;
import vchat.contacts.R;
import vchat.contacts.recommended.adapter.TagRecommendedAdapter;
import vchat.contacts.widget.BannerView;

public class TagRecommend0Fragment extends TagRecommendFragment {

    @Override
    protected TagRecommendedAdapter createAdapter() {
        return new TagRecommendedAdapter(getItemLayoutRes(), true);
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.item_firsttagrecommenduser;
    }

    @Override
    protected void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.addItemDecoration(new RecommendItemDecoration(DensityUtil.dpToPx(getContext(), 0f)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPaddingRelative(DensityUtil.dpToPx(getContext(), 10f), 0, DensityUtil.dpToPx(getContext(), 10), 0);
    }

    /**
     * Returns the first configured banner whose position is recommend, or null when there are no
     * banners or none matches.
     */
    CommonBanner findRecommendBanner() {
        List<CommonBanner> commonBannerList = ConfigManager.getInstance().getConfigInfo().banners;
        CommonBanner appBanner = null;
        if (commonBannerList != null) {
            for (CommonBanner commonBanner : commonBannerList) {
                if (commonBanner.getPosition().equals("recommend")) {
                    appBanner = commonBanner;
                    break;
                }
            }
        }

        return appBanner;
    }

    @Override
    protected void initView(View parent) {
        // super.initView must run first, since it creates the adapter that the banner is added to
        // as a header.
        super.initView(parent);
        final CommonBanner banner = findRecommendBanner();
        // A missing or disabled banner adds no header at all.
        if (banner != null && banner.isEnable()) {
            BannerView bannerView = new BannerView(getActivity());
            if (!TextUtils.isEmpty(banner.getBanner())) {
                bannerView.setImageUrl(banner.getBanner());
                int bannerW = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(getActivity(), 16) * 2;
                // Height keeps a 180:656 ratio to the width, which is the screen width less 16dp
                // on each side. Example: 1080px wide at 3x density gives 1080 - 96 = 984 and 984 *
                // 180 / 656 = 270; integer division drops any fraction.
                int bannerH = bannerW * 180 / 656;

                LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(bannerW, bannerH);
                linearParam.gravity = Gravity.CENTER;
                bannerView.setLayoutParams(linearParam);
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A banner with no link does nothing when tapped.
                        if (!TextUtils.isEmpty(banner.getUrl())) {
                            WebActivity.start(getActivity(), banner.getUrl(), "", true);
                        }
                    }
                });
            } else {
                // Read once here and captured by the click listener, so a later configuration
                // change does not alter where the tap goes.
                final String gameCenter = ConfigManager.getInstance().getConfigInfo().h5.gameCenter;
                // A different analytics event is sent when this banner is shown, depending on
                // whether a game center address is configured.
                if (!TextUtils.isEmpty(gameCenter)) {
                    Analytics.getInstance().trackEvent("601");
                } else {
                    Analytics.getInstance().trackEvent("201");
                }
                bannerView.setImageWithPlaceholder(R.mipmap.recommend_banner, "http://cdn.example/event/game_banner.gif");

                int bannerW = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(getActivity(), 16) * 2;
                int bannerH = bannerW * 180 / 656;

                LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(bannerW, bannerH);
                linearParam.gravity = Gravity.CENTER;
                bannerView.setLayoutParams(linearParam);
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!TextUtils.isEmpty(gameCenter)) {
                            LocalH5Provider.getInstance().openGameCenter(getActivity(), "", "102");
                        } else {
                            LocalH5Provider.getInstance().openLottery(getActivity(), "", "102");
                        }
                    }
                });

            }

            adapter.addHeaderView(bannerView);
        }

    }
}
