/*
 * Four independent loaders for the profile screen's values. Each runs its lookup through exec or
 * RxTools2Kt.subscribe and hands the result to the view if one is set. The loaders share no state
 * and may be called in any order. Errors from the visitor count, flag and VIP loaders are dropped.
 */
package vchat.account.login.presenter;

import com.blankj.utilcode.util.SPUtils;

import org.jetbrains.annotations.NotNull;

import vchat.account.login.contract.MineContract;
import vchat.common.manager.CountryManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.common.util.TimeUtil;

/**
 * Loads the values shown on this screen: unread visitor count, country flag, VIP info and the unread task count.
 */
public class MinePresenter extends ForegroundPresenter<MineContract.View>
        implements MineContract.Presenter {

    public void loadUnreadVisitorCount() {
        exec(new ExecPresenter.Exec<Long>(false) {
            @Override
            public Long compute() throws Exception {
                // Reads the count through the relation provider with the storage context.
                return ProviderFactory.getInstance().getRelationProvider().getUnreadVisitorCount(getStorageContext());
            }

            @Override
            public void onResult(Long count) {
                if (view != null) {
                    view.showUnreadVisitorCount(count);
                }
            }

            // Count load errors are dropped, and the view keeps what it last showed.
            @Override
            public void onError(@NotNull LocaleException e) {
            }
        });
    }

    /**
     * index is used as the key into the country map. A missing key yields null, and the getFlag
     * call then throws inside execute.
     */
    public void loadCountryFlag(final int index) {
        RxTools2Kt.subscribe(new IExec<String>() {


            @Override
            public String execute() throws Exception {
                return ((CountryManager.Country) CountryManager.Companion.getInstance().getCountryMap().get(index)).getFlag();
            }

            @Override
            public void onSuccess(String flag) {
                if (view != null) {
                    view.showCountryFlag(flag);
                }
            }

            // Flag load errors are ignored, so the view keeps its previous flag.
            @Override
            public void onError(@NotNull LocaleException e) {
            }
        });
    }

    public void loadVip() {
        RxTools2Kt.subscribe(new IExec<VipManager.VipInfo>() {


            @Override
            public VipManager.VipInfo execute() throws Exception {
                // The VIP info may be null, and it is passed to the view unchanged.
                return VipManager.Companion.getInstance().getVipOrNull();
            }

            @Override
            public void onSuccess(VipManager.VipInfo vipInfo) {
                if (view != null) {
                    view.showVipInfo(vipInfo);
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
            }
        });
    }

    public void loadUnreadCount() {
        exec(new ExecPresenter.Exec<Integer>(false) {
            @Override
            protected Integer compute() throws Exception {
                // The key has today's date appended, so each day reads its own counter. With no
                // value stored for today, the count is 1.
                return SPUtils.getInstance("key_sp_task_name").getInt("task_unread_count" + TimeUtil.getTodayDate(), 1);
            }

            @Override
            protected void onResult(Integer count) {
                // Unlike the other loaders, this one checks isViewAttached, and it has no onError
                // override, so errors go to the Exec's own handling.
                if (isViewAttached()) {
                    view.showUnreadCount(count);
                }
            }
        });
    }
}
