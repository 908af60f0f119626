/*
 * Builds the signed-in user's own profile screen. initViews pads the root view, fills the header
 * from the user held by UserManager, asks MinePresenter for VIP, visitor and country-flag data,
 * and shows menu rows according to the user's role. The presenter answers through the
 * MineContract.View callbacks, such as showVipInfo and showUnreadVisitorCount. The fragment
 * registers with EventBus in initViews and unregisters in onDestroy. Between those calls,
 * user-info, VIP and visitor events re-run the matching load on the main thread. Every bound row
 * sends its clicks to onViewClicked, which dispatches on the view id.
 */
package vchat.account.login.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.kevin.core.utils.DateUtil;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.StatusBarUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.account.R;
import vchat.account.R2;
import vchat.account.login.contract.MineContract;
import vchat.account.login.presenter.MinePresenter;
import vchat.common.analytics.Analytics;
import vchat.common.entity.response.ShareInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.event.VisitorChangeEvent;
import vchat.common.event.VisitorsCountChangeEvent;
import vchat.common.helper.ConstellationHelper;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundFragment;
import vchat.common.widget.UserAvatarView;
import vchat.common.widget.UserNameView;
import vchat.common.widget.main.UserAgeView;

public class MineFragment extends ForegroundFragment<MinePresenter> implements MineContract.View {

    @BindView(R2.id.avatar)
    UserAvatarView avatar;
    @BindView(R2.id.name)
    UserNameView name;
    @BindView(R2.id.ID)
    TextView ID;
    @BindView(R2.id.user_age_view)
    UserAgeView user_age_view;
    @BindView(R2.id.signature)  TextView signature;
    @BindView(R2.id.constellation)
    TextView constellation;
    @BindView(R2.id.item_vip)
    ItemVip itemVip;
    @BindView(R2.id.remaining_diamond)
    AppCompatTextView remainingDiamonds;
    @BindView(R2.id.recommend)
    ItemMine mRecommend;
    @BindView(R2.id.view_recommend)
    View viewRecommend;
    @BindView(R2.id.visitor)
    ItemMine itemVisitor;
    @BindView(R2.id.task_center)
    ItemMine taskCenter;
    @BindView(R2.id.view_task_center)
    View viewTaskCenter;
    @BindView(R2.id.free_diamonds)
    ItemMine freediamonds;
    @BindView(R2.id.view_free_diamonds)
    View viewFreeDiamonds;
    @BindView(R2.id.set_my_cost)
    ItemMine setMyCost;
    @BindView(R2.id.view_set_my_cost)
    View viewSetMyCost;
    @BindView(R2.id.anchor_center)
    ItemMine anchorCenter;
    @BindView(R2.id.view_anchor_center)
    View viewAnchorCenter;
    @BindView(R2.id.view_top)
    View viewTop;
    @BindView(R2.id.view_vip)
    LinearLayout viewVip;
    /**
     * Age last derived from a birthday. The field persists between updateUserInfo calls, so a user
     * without a birthday gets the previous value passed to bindGenderAge, or 0 before any birthday
     * was seen.
     */
    private int age;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected MinePresenter createPresenter() {
        return new MinePresenter();
    }

    @Override
    protected void initViews(View rootView) {

        // Top padding equals the status bar height so content starts below it. The 56dp bottom
        // padding is converted to pixels for the current density, for example 168px at density 3.
        rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, DensityUtil.dpToPx(getContext(), 56.0F));

        // The badge starts hidden; showVipInfo turns it on only when the presenter reports more
        // than zero remaining days.
        avatar.setVipVisible(false);
        updateUserInfo();
        loadVipState();


        // The guard keeps a repeated call from registering the same subscriber twice, which
        // EventBus refuses with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        loadVisitorState();
        // The anchor center row and its separator become visible only for a user whose
        // isSigingUser is true and only when the config has a non-empty h5.mcn_center. Otherwise
        // they keep their layout visibility.
        if (UserManager.getInstance().getUserInfo().isSigingUser()&&!TextUtils.isEmpty(ConfigManager.getInstance().getConfigInfo().h5.mcn_center)){
            anchorCenter.setVisibility(View.VISIBLE);
            viewAnchorCenter.setVisibility(View.VISIBLE);
        }
        // The result arrives in showUnreadVisitorCount, which shows or hides the visitor row's
        // dot.
        presenter.loadUnreadVisitorCount();
        updateRoleViews();
    }

    private void loadVipState() {
        presenter.loadVip();
    }

    /**
     * Copies the current UserInfo into the header views. It does nothing when no user is stored or
     * the fragment is not added, so an event arriving while detached leaves the views alone. An
     * empty avatar or nickId keeps the view's previous content, while an empty profile hides the
     * signature.
     */
    private void updateUserInfo(){
        UserInfo userInfo = UserManager.getInstance().getUserInfo();

        if (userInfo != null && isAdded()){
            if (!TextUtils.isEmpty(userInfo.getThumbnailAvatar())) {
                avatar.loadAvatar(userInfo.getThumbnailAvatar());
            }
            if (!TextUtils.isEmpty(userInfo.nickId)) {
                ID.setText("ID:" + userInfo.nickId);
            }
            if (!TextUtils.isEmpty(userInfo.profile)) {
                signature.setVisibility(View.VISIBLE);
                signature.setText(userInfo.profile);
            }else{
                signature.setVisibility(View.GONE);
            }
            name.setText(userInfo.getNickname());
            if (!TextUtils.isEmpty(userInfo.birthday)) {
                Date parseDate = DateUtil.parseDate(userInfo.birthday, DateUtil.dateFormat);
                // Whole calendar years between the birthday and today. A future date counts the
                // same way.
                age = wholeYearsBetween(parseDate, new Date());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parseDate);
                // The birthday is handed over as a Calendar, and the returned drawable resource id
                // becomes the constellation view's background.
                int res = ConstellationHelper.getConstellationRes(calendar);
                constellation.setBackgroundResource(res);
            }
            user_age_view.bindGenderAge(userInfo.getSex(),age);
            presenter.loadCountryFlag(userInfo.nation);
        }
    }

    /**
     * Counts full years between two dates in either order. The earlier date becomes from, the year
     * fields are subtracted, and one is removed when to's month and day fall before from's. The
     * time of day is ignored. Example: from 15 Aug of year Y to 14 Aug of Y+24 gives 24 - 1 = 23;
     * on 15 Aug it gives 24. A 29 Feb start reaches a new year only on 1 Mar in non-leap years.
     */
    private static int wholeYearsBetween(Date a, Date b) {
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        from.setTime(a.before(b) ? a : b);
        to.setTime(a.before(b) ? b : a);
        int years = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        if (to.get(Calendar.MONTH) < from.get(Calendar.MONTH)
                || (to.get(Calendar.MONTH) == from.get(Calendar.MONTH)
                && to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    private void loadVisitorState(){
        presenter.loadUnreadCount();
    }

    /**
     * Online master users get the set-cost and recommend rows, their separators and the top view.
     * Everyone else gets the VIP block and diamond balance. Views are only ever made visible here,
     * so the layout defaults decide what each role does not see.
     */
    private void updateRoleViews() {
        if (UserManager.getInstance().getUserInfo().isOnLineMasterUser()) {
            setMyCost.setVisibility(View.VISIBLE);
            viewSetMyCost.setVisibility(View.VISIBLE);
            viewTop.setVisibility(View.VISIBLE);
            mRecommend.setVisibility(View.VISIBLE);
            viewRecommend.setVisibility(View.VISIBLE);
        } else {
            viewVip.setVisibility(View.VISIBLE);
            remainingDiamonds.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showVipInfo(VipManager.VipInfo vipInfo) {
        if (vipInfo!=null&&vipInfo.getRemainingDays()>0){
            if (vipInfo.getRemainingDays()==1){
                itemVip.setTitle( vipInfo.getRemainingDays()+getString(R.string.vip_day));
            }else {
                itemVip.setTitle( vipInfo.getRemainingDays()+getString(R.string.vip_days));
            }
            itemVip.setActionTitle(getString(R.string.renew));
            avatar.setVipVisible(true);
            name.applyVipColor();
        }else{
            itemVip.setTitle(getString(R.string.become_vip));
            itemVip.setActionTitle(getString(R.string.subscribe));
            avatar.setVipVisible(false);
        }


        // The balance reads "0" for null info or a non-positive count, so a negative value is
        // never displayed.
        if (vipInfo!=null&&vipInfo.getDiamond()>0){
            remainingDiamonds.setText(String.valueOf(vipInfo.getDiamond()));
        }else{
            remainingDiamonds.setText("0");
        }
    }

    /**
     * Re-reads UserManager on the main thread for any UserInfoChangeEvent, whatever the event
     * carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(UserInfoChangeEvent event){
        updateUserInfo();
    }

    /**
     * Pairs with the registration in initViews so EventBus stops delivering to a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * One handler serves all listed ids. Most branches record an analytics event, then start an
     * activity or open an H5 page through LocalH5Provider. The remaining-diamond branch only opens
     * recharge, without an event.
     */
    @OnClick({R2.id.user_profile, R2.id.task_center, R2.id.recommend, R2.id.wallet, R2.id.visitor, R2.id.invite, R2.id.setting, R2.id.set_my_cost, R2.id.anchor_center, R2.id.remaining_diamond, R2.id.free_diamonds})
    public void onViewClicked(View view) {
        int i = view.getId();
        if (i == R.id.user_profile) {
            startActivity(new Intent(getActivity(), MyProfileActivity.class));
            Analytics.getInstance().trackEvent("41");
        } else if (i == R.id.free_diamonds) {
            LocalH5Provider.getInstance().openGameCenterWithFlag(getActivity(), "", "114", true);
            Analytics.getInstance().trackEvent("40");

        } else if (i == R.id.task_center) {
            // the task center entry opens nothing

        } else if (i == R.id.recommend) {
            Analytics.getInstance().trackEvent("43");
            LocalH5Provider.getInstance().openRecommend(getActivity(), getString(R.string.be_recommended));

        } else if (i == R.id.wallet) {
            Analytics.getInstance().trackEvent("44");
            LocalH5Provider.getInstance().openWallet(getActivity(), getString(R.string.my_wallet), "?from=3");

        } else if (i == R.id.remaining_diamond) {
            LocalH5Provider.getInstance().openRecharge(getContext(), "Diamonds", "?from=33");

        } else if (i == R.id.visitor) {
            Analytics.getInstance().trackEvent("45");
            startActivity(new Intent(getActivity(), VisitorsActivity.class));

          } else if (i == R.id.invite) {
            Analytics.getInstance().trackEvent("46");
            // Invite returns without sharing when the config has no share info or no list. The
            // event at the line above is still recorded.
            if (ConfigManager.getInstance().getShareInfo() == null) {
                return;
            }
            List<ShareInfo.BaseShare> list = ConfigManager.getInstance().getShareInfo().list;
            if (list == null) {
                return;
            }
            String invitedInfo = "";
            // Picks the entry whose lineName is "default"; with several, the last one wins. With
            // none, the chooser still opens with empty text.
            for (int index = 0; index < list.size(); index++) {
                if (TextUtils.equals("default", list.get(index).lineName)) {
                    // Message is the entry's desc, a CRLF line break, then its link.
                    invitedInfo = list.get(index).desc + "\r\n" + list.get(index).link;
                }
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, invitedInfo);

            startActivity(Intent.createChooser(shareIntent, "Share To"));//自定义分享的弹框的标题

        } else if (i == R.id.setting) {
            Analytics.getInstance().trackEvent("47");
            startActivity(new Intent(getActivity(), SettingActivity.class));

        } else if (i == R.id.set_my_cost) {
            Analytics.getInstance().trackEvent("49");
            LocalH5Provider.getInstance().openSetCost(getActivity(), getString(R.string.set_my_cost));

        } else if (i == R.id.anchor_center) {
            Analytics.getInstance().trackEvent("48");
            LocalH5Provider.getInstance().openMcnCenter(getActivity(), getString(R.string.anchor_center));

        }
    }
    @Override
    public void showCountryFlag(String result) {

    }
    @Override
    public void showUnreadVisitorCount(long count) {
        // Every count result also posts VisitorsCountChangeEvent. The visitor dot is shown only
        // when count > 0.
        EventBus.getDefault().post(new VisitorsCountChangeEvent());
         if (count>0){
             itemVisitor.setDotVisible(View.VISIBLE);
         }else{
             itemVisitor.setDotVisible(View.GONE);
         }
    }

    @Override
    public void showUnreadCount(int count) {}

    /**
     * Any VipChangeEvent triggers a fresh presenter load; its result comes back through
     * showVipInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void vipChange(VipChangeEvent event){
        loadVipState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void visitorChange(VisitorChangeEvent event){
        loadVisitorState();
    }
}
