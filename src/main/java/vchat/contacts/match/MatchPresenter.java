/*
 * Drives the match screen by loading match data and VIP status and merging per-user flags kept in
 * local storage. It also fetches a product to offer when a call user is tapped, counts refreshes
 * to show interstitial ads for non-VIP users, and sends like messages over Rong IM. Background
 * work runs through exec or execChecked: the compute step makes blocking calls, and the onResult
 * step updates the view after an attach check. checkUserAction must run before startMatch, because
 * it stores the user and position that startMatch shows. The userAttrs map is loaded in
 * applyUserAttrs and rewritten to storage on every save, keyed by the signed-in user's id.
 */
package vchat.contacts.match;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import vchat.common.ad.had.HellowAdManager;
import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.callback.IRequestCallBack;
import vchat.common.entity.FreeChanceResponse;
import vchat.common.entity.LureInfo;
import vchat.common.entity.ProductInfo;
import vchat.common.entity.RecommendUser;
import vchat.common.entity.response.MatchData;
import vchat.common.entity.response.ProductInfoResponse;
import vchat.common.greendao.im.ImMatchLikeBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.lure.LureManager;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.ContactUpdateManager;
import vchat.common.manager.MatchManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.provider.ProviderFactory;
import vchat.contacts.match.contract.MatchContract;

public class MatchPresenter extends MatchContract.Presenter {

    /**
     * Maps a recommended user's id to that user's stored flags; it stays null until applyUserAttrs
     * loads it or the first save creates it.
     */
    HashMap<Long, UserAttr> userAttrs;

    /**
     * Last user and list position passed to checkUserAction, read later by startMatch.
     */
    RecommendUser recommendUser;
    int position;
    /**
     * Product offers shown since the last fetch; it is reset when fetchMatchData finishes or
     * fails, and checkUserAction caps it at two.
     */
    int callShowCount = 0;

    /**
     * Null until loadMatchUsers completes, which keeps isMatching false and ad counting active.
     */
    VipManager.VipInfo vipInfo;
    /**
     * Cached after the first successful fetch, so later startMatch calls skip the network request.
     */
    ProductInfo product;
    /**
     * Product id sent as product_id by fetchProduct.
     */
    int productId = 9001;

    //推荐页面广告展示间隔
    int adInterval = 7;
    //推荐页面广告计数器
    int adCounter = 0;

    LureInfo lureInfo;

    @Override
    public void loadMatchUsers() {
        exec(new ExecPresenter.Exec<VipManager.VipInfo>(false) {
            @Override
            protected VipManager.VipInfo compute() throws Exception {
                return VipManager.Companion.getInstance().getVip();
            }

            @Override
            protected void onResult(VipManager.VipInfo result) {
                // Stored before the null check, so a null result also clears an earlier VIP
                // status.
                vipInfo = result;
                if (result == null)
                    return;
                if (isViewAttached()) {
                    view.showVipInfo(result);
                }
            }
        });
    }

    @Override
    public LureInfo getLureInfo() {
        return lureInfo;
    }

    @Override
    public void startMatch() {
        // Both paths count the offer and mark recommendUser as shown only when the view is
        // attached; with a detached view the count stays unchanged.
        if (product != null) {
            if (isViewAttached()) {
                callShowCount++;
                recommendUser.setCallShowed(true);
                view.showProduct(recommendUser, position, product);
            }
            return;
        }
        exec(new ExecPresenter.Exec<ProductInfoResponse>(false) {
            @Override
            protected ProductInfoResponse compute() throws Exception {
                return fetchProduct(productId);
            }

            @Override
            protected void onResult(ProductInfoResponse result) {
                if (result == null)
                    return;
                product = result.getInfo();
                if (isViewAttached()) {
                    callShowCount++;
                    recommendUser.setCallShowed(true);
                    view.showProduct(recommendUser, position, product);
                }
            }
        });
    }

    @Override
    public boolean isMatching() {
        // VIP status doubles as the matching flag: only loaded VIP info with isVip true returns
        // true.
        return vipInfo != null && vipInfo.isVip();
    }

    @Override
    public void stopMatch() {
        // adInterval is left as it is, so once a first ad has reset it, the interval stays at 5.
        if (!isMatching()) {
            //非VIP时重置广告计数并取消广告监听
            LogUtil.log("alex_matchad", "离开了，取消");
            adCounter = 0;
            InterstitialAdManager.getInstance().setListener((InterstitialAdManager.IInterstitialListener) null);
        }
    }

    private void resetAdCounter() {
        // After the first ad the interval drops from 7 to 5, and no other code raises it again.
        adInterval = 5;
        adCounter = 0;
    }

    public void showInterstitialAd() {
        // A true return resets the counter right away; otherwise the listener resets it when
        // provider 67 reports a load and the cached ad is shown.
        boolean showSuc = HellowAdManager.getInstance().showInterstitialAd(getContext2(), 67, new InterstitialAdManager.IInterstitialListener() {
            @Override
            public void onLoaded(int providerId) {
                // Loads reported for any other provider id are ignored.
                if (providerId == 67) {
                    LogUtil.log("alex_matchad", "等待广告回来了，显示");
                    InterstitialAdManager.getInstance().showCached(67);
                    //重置广告计数器
                    resetAdCounter();
                }
            }

            @Override
            public void onLoadFailed(int providerId) {

            }

            @Override
            public void onDisplayed(int providerId) {

            }

            @Override
            public void onClosed(int providerId) {
                LogUtil.log("alex_matchad", "广告关闭了");

            }
        });
        //如果本次成功展示，那就重置计数器
        if (showSuc) {
            resetAdCounter();
        }
    }

    @Override
    public void reportUser(RecommendUser user) {
        exec(new ExecPresenter.Exec<Object>(false) {
            @Override
            protected Object compute() throws Exception {
                // The stored tagIgnored value is kept, and liked is set to true. The flags
                // are saved before the message goes out, so a failed send does not undo them.
                UserAttr userAttr = new UserAttr();
                UserAttr previous = userAttrs != null ? userAttrs.get(user.getUserId()) : null;
                userAttr.tagIgnored = previous != null && previous.tagIgnored;
                userAttr.liked = true;
                saveUserAttr(user.getUserId(), userAttr);
                LogUtil.log("alex_match", "发给用户" + user.getShowNickname() + "喜欢消息");
                // The message text fills the nickname into the you_like_you string; sending may
                // complete after compute returns, once the contact lookup in sendLike resolves.
                String format = String.format(KlCore.getContext().getString(vchat.contacts.R.string.you_like_you), user.getShowNickname());
                sendLike(format, user);
                return null;
            }

            @Override
            protected void onResult(Object result) {

            }
        });
    }

    @Override
    public void refreshMatch() {
        boolean stopAd = ConfigManager.getInstance().getConfigInfo().commonConfig.recommend_tab_ad_disable;
        LogUtil.log("alex_ad", "是否禁用推荐页面广告：" + stopAd);
        //判断推荐页面是否不开启广告
        if (!isMatching() && !stopAd) {
            //如果不是VIP的话，那就看看是不是时候弹广告了
            if (adCounter >= adInterval - 1) {
                showInterstitialAd();
            } else {
                adCounter++;
            }
        }
    }

    @Override
    public void loadMatchData() {
        // Prefetches the product so that startMatch can show it without waiting; a null response
        // leaves the cache as it was.
        exec(new ExecPresenter.Exec<ProductInfoResponse>(false) {
            @Override
            protected ProductInfoResponse compute() throws Exception {
                return fetchProduct(productId);
            }

            @Override
            protected void onResult(ProductInfoResponse result) {
                if (result == null)
                    return;
                product = result.getInfo();
            }
        });
    }

    /**
     * Returns the response directly from a blocking request, so it is called only from compute
     * steps.
     */
    ProductInfoResponse fetchProduct(int productId) {
        RestClientBuilder builder = RestClient.builder();
        builder.addParam("product_id", productId);
        builder.setUrl("/matche.paycenter/payCenterApiH5/getProductById");
        return (ProductInfoResponse) builder.buildSync(ProductInfoResponse.class).execute();
    }

    private void dispatchMatchData() {
        // Uses view without an attach check; its only caller, the onResult in fetchMatchData,
        // checks first.
        if (MatchManager.getInstance().isTimeStampValid()) {
            view.showMatchSuccess(MatchManager.getInstance().matchData);
        } else {
            view.showMatchResult(MatchManager.getInstance().matchData);
        }
    }

    private void applyUserAttrs(MatchData data) {
        // Reloads the map from storage on each call, replacing the one in memory, and does so
        // before the null checks on data.
        userAttrs = loadUserAttrs();
        if (data == null)
            return;
        List<RecommendUser> users = data.getUsers();
        if (users == null || userAttrs == null)
            return;
        for (RecommendUser user : users) {
            // Users without a stored entry keep the flags from the server data.
            if (userAttrs.containsKey(user.getUserId())) {
                user.setLiked(userAttrs.get(user.getUserId()).liked);
                user.setTagIgnore(userAttrs.get(user.getUserId()).tagIgnored);
            }
        }
    }

    private void saveUserAttr(long id, UserAttr attr) {
        if (userAttrs == null)
            userAttrs = new HashMap<>();
        userAttrs.put(id, attr);
        saveUserAttrs();
    }

    private void saveUserAttrs() {
        if (userAttrs == null)
            return;
        String key = "KEY_USER_ATTRS";
        long userId = UserManager.getInstance().getUserInfo().userId;
        String data = GsonUtil.toJson(userAttrs);
        // The whole map is written on every save into a preferences file named after the signed-in
        // user's id, so each account keeps its own flags.
        SPUtils.getInstance(String.valueOf(userId)).put(key, data);
    }

    private HashMap loadUserAttrs() {
        String key = "KEY_USER_ATTRS";
        long userId = UserManager.getInstance().getUserInfo().userId;
        String data = SPUtils.getInstance(String.valueOf(userId)).getString(key);
        // The TypeToken keeps the Long key type, so ids are read back as Long and match the
        // lookups by getUserId.
        Type type = new TypeToken<HashMap<Long, UserAttr>>() {
        }.getType();
        return (HashMap) GsonUtil.fromJson(data, type);
    }

    @Override
    public void fetchMatchData(boolean showLoading) {
        execChecked(new ExecPresenter.Exec<MatchData>(showLoading) {
            @Override
            protected MatchData compute() throws Exception {
                // Attributes are applied before the data is stored and dispatched, so the view
                // receives users whose liked and tagIgnored flags are already set.
                MatchData matchData = MatchManager.getInstance().getMatchData();
                if (matchData != null) {
                    applyUserAttrs(matchData);
                }
                try {
                    // Cleared on every fetch, so a skipped or failing fetchOffer leaves no offer
                    // from a previous round.
                    lureInfo = null;
                    if (matchData != null && matchData.hasCoverUser()) {
                        lureInfo = LureManager.getInstance().fetchOffer(2);
                    }
                } catch (Exception e) {

                }
                return matchData;
            }

            @Override
            protected void onResult(MatchData result) {
                // Resets the offer count for the new batch and clears MatchManager's fetching
                // flag, even when the view is detached.
                callShowCount = 0;
                MatchManager.getInstance().setFetching(false);
                if (isViewAttached()) {
                    // A false return from storeMatchData shows loading instead of dispatching the
                    // data.
                    if (MatchManager.getInstance().storeMatchData(result)) {
                        dispatchMatchData();
                    } else {
                        view.showLoading();
                    }
                }
            }

            @Override
            protected void onError(@NotNull LocaleException error) {
                super.onError(error);
                MatchManager.getInstance().setFetching(false);
                callShowCount = 0;
                if (isViewAttached()) {
                    view.showNoMoreUsers();
                }
            }
        });
    }

    @Override
    public void onUserClick(RecommendUser user) {
        exec(new ExecPresenter.Exec<Object>(false) {
            @Override
            protected Object compute() throws Exception {
                // Unlike reportUser, this takes liked from the user object rather than from the
                // stored entry, and it always sets tagIgnored to true.
                UserAttr userAttr = new UserAttr();
                userAttr.tagIgnored = true;
                userAttr.liked = user.isLiked();
                saveUserAttr(user.getUserId(), userAttr);
                return null;
            }

            @Override
            protected void onResult(Object result) {

            }
        });
    }

    @Override
    public boolean checkUserAction(RecommendUser user, int position) {
        recommendUser = user;
        this.position = position;
        // Stores the user and position even when it returns false. For example, a call user not
        // yet shown passes while callShowCount is 0 or 1, and fails once two offers have been
        // shown since the last fetch.
        boolean canShow = user.isCallUser() && callShowCount < 2 && !user.isCallShowed();
        return canShow;
    }

    private void sendLikeMessage(String msg, UserBase user) {
        ImMatchLikeBean matchLikeBean = ImMessageUtily.getInstance().createMatchLikeBean(msg, user);
        // Sent with status READ as a private conversation; the outcome is only logged, so an error
        // reaches neither the view nor the stored flags.
        RongyunUtily.getInstance().sendMessageWithStatus(user.getRyId(), matchLikeBean,
                null, Message.SentStatus.READ, DisplayConversation.DisplayConversationType.PRIVATE,
                new RongyunUtily.RongResultCallBack<DisplayMessage>() {
                    @Override
                    public void onSuccess(DisplayMessage displayMessage) {
                        LogUtil.log("alex_match", "send like success");
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        LogUtil.log("alex_match", "send like error:" + errorCode.getMessage());
                    }
                });
    }

    private void sendLike(String msg, RecommendUser user) {
        // A contact found locally by Rong id gets the message at once; otherwise the user is
        // fetched by id first and messaged only if that fetch succeeds.
        if (ProviderFactory.getInstance().getRelationProvider().findLocalUserBaseByRyId(user.getRyId()) != null) {
            //本地有此人
            LogUtil.log("alex_match", "本地有人，去发送");
            sendLikeMessage(msg, user);
        } else {
            //本地无此人，从网络取
            LogUtil.log("alex_match", "本地没人，去网络取");
            ContactUpdateManager.getInstance().updateUserById(user.getUserId(), new IRequestCallBack<UserBase>() {
                @Override
                public void onSuccess(UserBase userBase) {
                    LogUtil.log("alex_match", "从网络取到了，去发送");
                    sendLikeMessage(msg, user);
                }

                @Override
                public void onFailure(UserBase userBase) {
                    LogUtil.log("alex_match", "没拉到联系人，发送喜欢消息失败了");
                }
            });
        }
    }

    @Override
    public void onUserSelected(UserBase user) {
        // The response is passed to the view together with the selected user, without a null
        // check.
        exec(new ExecPresenter.Exec<FreeChanceResponse>(true) {
            @Override
            protected FreeChanceResponse compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/FreeChance");
                builder.addParam("target_id", user.getUserId());
                return (FreeChanceResponse) builder.buildSync(FreeChanceResponse.class).execute();
            }

            @Override
            protected void onResult(FreeChanceResponse result) {
                if (isViewAttached()) {
                    view.showFreeChance(user, result);
                }
            }
        });
    }

    /**
     * Stored flags for one user. Gson reads the saved JSON by the annotation values rather than
     * the field names, so those values decide which stored keys are found.
     */
    class UserAttr {
        // 保持已保存数据的 JSON 字段名
        @SerializedName("b")
        boolean tagIgnored;
        @SerializedName("a")
        boolean liked;
    }

}
