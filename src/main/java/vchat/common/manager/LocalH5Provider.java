package vchat.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.utils.BuildTypeUtil;
import com.kevin.core.utils.LogUtil;

import vchat.common.entity.LocalH5Bean;
import vchat.common.util.FileUtils;
import vchat.common.web.route.Router;
import vchat.common.web.view.WebActivity;
import vchat.common.widget.CommonToast;

public class LocalH5Provider {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that lazy creation thread-safe.
     */
    private static final class HOLDER {
        private static final LocalH5Provider instance = new LocalH5Provider();
    }

    public static LocalH5Provider getInstance() {
        return HOLDER.instance;
    }

    /**
     * Null until setLocalRoot runs; while it is null, every open method goes straight to its
     * online address.
     */
    private String localRoot;
    /**
     * Relative paths of local pages; a null bean, or an empty path for a page, also forces the
     * online address.
     */
    private LocalH5Bean bean;

    public void openRecommend(Context context, String title) {
        if(bean!=null && localRoot!=null && !TextUtils.isEmpty(bean.getRecommend())){
            String path = localRoot+"/"+bean.getRecommend();
            if(isLocalFileExists(path)){
                WebActivity.start(context, "file://"+path, title, true);
                // Debug-only toast so testers can tell that the local copy was loaded; release
                // builds show nothing.
                if(!BuildTypeUtil.isRelease()){
                    CommonToast.show("加载的是本地h5");
                }
                // Returning here keeps the online fallback below from opening a second page.
                return;
            }
        }
        //h5在线地址保底
        if(TextUtils.isEmpty(ConfigManager.getInstance().getConfigInfo().h5.berecommended)) return;

        WebActivity.start(context, ConfigManager.getInstance().getConfigInfo().h5.berecommended, title, true);
    }

    public void openSetCost(Context context, String title) {
        // Same local-then-online order as openRecommend, using the set-cost path and the
        // h5.set_cost address.
        if(bean!=null && localRoot!=null && !TextUtils.isEmpty(bean.getSetCost())){
            String path = localRoot+"/"+bean.getSetCost();
            if(isLocalFileExists(path)){
                WebActivity.start(context, "file://"+path, title, true);
                if(!BuildTypeUtil.isRelease()){
                    CommonToast.show("加载的是本地h5");
                }
                return;
            }
        }
        //h5在线地址保底
        if(TextUtils.isEmpty(ConfigManager.getInstance().getConfigInfo().h5.set_cost)) return;

        WebActivity.start(context, ConfigManager.getInstance().getConfigInfo().h5.set_cost, title, true);
    }

    /**
     * @param from  标记从哪里打开充值
     * */
    public void openRecharge(Context context, String title, String from) {
        // Here from is appended verbatim, so callers pass the whole query; MessageDiamondManager
        // passes "?from=" plus its tag. Example: path pay/index.html#/home with from ?from=12
        // becomes pay/index.html?from=12#/home.
        if(bean!=null && localRoot!=null && !TextUtils.isEmpty(bean.getRecharge())){
            String path = localRoot+"/"+bean.getRecharge();
            if(isLocalFileExists(path)){
                if(!TextUtils.isEmpty(from)){
                    // The existence check above runs on the bare path, and the query is added only
                    // afterwards, because the query is not part of the file name.
                    String formedUrl = appendFrom(bean.getRecharge(), from);
                    path = localRoot+"/"+formedUrl;
                }
                WebActivity.start(context, "file://"+path, title, true);
                if(!BuildTypeUtil.isRelease()){
                    CommonToast.show("加载的是本地h5");
                }
                return;
            }
        }
        String url;
        if(TextUtils.isEmpty(from)){
            url = ConfigManager.getInstance().getConfigInfo().h5.recharge;
        }else{
            // The online fallback also appends from verbatim, matching the local branch.
            url = ConfigManager.getInstance().getConfigInfo().h5.recharge + from;
        }
        if(!TextUtils.isEmpty(url)){
            WebActivity.start(context, url, title, true);
        }
    }

    /**
     * @param from  标记从哪里打开任务中心
     * */
    public void openTaskCenter(Context context, String title, String from) {
        if(bean!=null && localRoot!=null && !TextUtils.isEmpty(bean.getTaskCenter())){
            String path = localRoot+"/"+bean.getTaskCenter();
            if(isLocalFileExists(path)){
                if(!TextUtils.isEmpty(from)){
                    // Unlike openRecharge, this method adds the ?from= prefix itself, so callers
                    // pass only the tag.
                    String formedUrl = appendFrom(bean.getTaskCenter(), "?from="+from);
                    path = localRoot+"/"+formedUrl;
                }
                WebActivity.start(context, "file://"+path, title, true);
                if(!BuildTypeUtil.isRelease()){
                    CommonToast.show("加载的是本地h5");
                }
                return;
            }
        }
        String url;
        // An empty config address stays empty instead of becoming just ?from=..., so the check
        // below opens nothing.
        if(TextUtils.isEmpty(from) || TextUtils.isEmpty(ConfigManager.getInstance().getConfigInfo().h5.taskCenter)){
            url = ConfigManager.getInstance().getConfigInfo().h5.taskCenter;
        }else{
            url = ConfigManager.getInstance().getConfigInfo().h5.taskCenter+"?from="+from;
        }

        if(!TextUtils.isEmpty(url)){
            WebActivity.start(context, url, title, true);
        }
    }

    public void openVip(Context context, String title, String from) {

        // Clears the match screen's free-chance flag on every call, before it is known which page
        // opens.
        MatchManager.getInstance().setFreeChanceShown(false);

        if(bean!=null && localRoot!=null && !TextUtils.isEmpty(bean.getVip())){
            String path = localRoot+"/"+bean.getVip();
            if(isLocalFileExists(path)){
                if(!TextUtils.isEmpty(from)){
                    String formedUrl = appendFrom(bean.getVip(), from);
                    path = localRoot+"/"+formedUrl;
                }
                WebActivity.start(context, "file://"+path, title, true);
                if(!BuildTypeUtil.isRelease()){
                    CommonToast.show("加载的是本地h5");
                }
                return;
            }
        }
        String url;
        if(TextUtils.isEmpty(from)){
            url = ConfigManager.getInstance().getConfigInfo().h5.vip;
        }else{
            url = ConfigManager.getInstance().getConfigInfo().h5.vip+from;
        }

        if(!TextUtils.isEmpty(url)){
            // The online VIP page opens with an empty title, not the one passed in.
            WebActivity.start(context, url, "", true);
        }
    }

    /**
     * @param from  标记从哪里打开钱包
     * */
    public void openWallet(Context context, String title, String from) {
        if(bean!=null && localRoot!=null && !TextUtils.isEmpty(bean.getWallet())){
            String path = localRoot+"/"+bean.getWallet();
            if(isLocalFileExists(path)){
                if(!TextUtils.isEmpty(from)){
                    String formedUrl = appendFrom(bean.getWallet(), from);
                    path = localRoot+"/"+formedUrl;
                }
                WebActivity.start(context, "file://"+path, title, true);
                if(!BuildTypeUtil.isRelease()){
                    CommonToast.show("加载的是本地h5");
                }
                return;
            }
        }
        //h5在线地址保底
        if(TextUtils.isEmpty(ConfigManager.getInstance().getConfigInfo().h5.wallet)) return;

        String url=ConfigManager.getInstance().getConfigInfo().h5.wallet;
        // from is appended verbatim to the online wallet address, as in the local branch.
        if(!TextUtils.isEmpty(from)){
            url=url+from;
        }

        WebActivity.start(context, url, title, true);
    }


    public void openUrlWithFrom(Context context, String originUrl, String from){
        if(!TextUtils.isEmpty(originUrl)){
            // App-scheme URLs go to SchemeManager instead of a web page, and from is dropped for
            // them.
            if(SchemeManager.getInstance().isAppScheme(originUrl)){
                SchemeManager.getInstance().jumpTo(context, originUrl);
                return;
            }
            // from is added as ?from=tag; an empty originUrl opens nothing.
            if(TextUtils.isEmpty(from)){
                WebActivity.start(context, originUrl, "", true);
            }else{
                WebActivity.start(context, originUrl +"?from="+from, "", true);
            }
        }
    }

    public void setBean(LocalH5Bean bean) {
        this.bean = bean;
    }

    public void setLocalRoot(String localRoot) {
        this.localRoot = localRoot;
        // Router receives the same root, so both classes resolve local pages against one
        // directory.
        Router.getInstance().setLocalPath(localRoot);
    }

    public void openMcnCenter(Context context, String title) {
        // Online only; no local copy is looked up.
        if(TextUtils.isEmpty(ConfigManager.getInstance().getConfigInfo().h5.mcn_center)) return;

        WebActivity.start(context, ConfigManager.getInstance().getConfigInfo().h5.mcn_center, title, true);
    }

    public void openFirstPay(Context context, String title,String from) {
        // Online only; from is appended verbatim.
        String url=ConfigManager.getInstance().getConfigInfo().h5.firstPay;
        if(!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(from)) {
                url = url + from;
            }
            WebActivity.start(context, url, title, true);
        }
    }

    /**
     * @param from  标记从哪里打开游戏中心
     * */
    public void openGameCenter(Context context, String title, String from) {
        // Passes isFromMe as false; see openGameCenterWithFlag for how the page is chosen.
        openGameCenterWithFlag( context, title,from,false);
    }

    public void openLottery(Context context, String title, String from) {
        String url =ConfigManager.getInstance().getConfigInfo().h5.lottery;
        // from is added as ?from= only when the address is non-empty.
        if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(from)){
            url =url+"?from="+from;
        }

        if(!TextUtils.isEmpty(url)){
            WebActivity.start(context, url, title, true);
        }
    }


    private boolean isLocalFileExists(String path){
        if(path!=null){
            // Example: root/app/index.html#/tab checks root/app/index.html; a null path returns
            // false.
            if(!path.contains("#")){
                return FileUtils.exists(path);
            }else{
                // only the part before the anchor is a file path
                String[] paths = path.split("#");
                if(paths!=null&&paths.length>0){
                    return FileUtils.exists(paths[0]);
                }
            }
        }
        return false;
    }

    // inserts the query before the anchor, if there is one
    private String appendFrom(String originUrl, String fromValue){
        if(originUrl.contains("#")){
            String[] paths = originUrl.split("#");
            return paths[0]+fromValue+"#"+paths[1];
        }else{
            return originUrl + fromValue;
        }
    }


    public void openGameCenterWithFlag(Context context, String title, String from,Boolean isFromMe) {
        // The remote switch game_center_h5_enable chooses between the H5 page and the native
        // screen; the H5 route never looks for a local copy.
        if (ConfigManager.getInstance().getConfigInfo().commonConfig.game_center_h5_enable) {
            LogUtil.log("kevin_localh5", "游戏中心用的h5页面");
            String url;
            if(TextUtils.isEmpty(from) || TextUtils.isEmpty(ConfigManager.getInstance().getConfigInfo().h5.gameCenter)){
                url = ConfigManager.getInstance().getConfigInfo().h5.gameCenter;
            }else{
                url = ConfigManager.getInstance().getConfigInfo().h5.gameCenter+"?from="+from;
            }

            if (!TextUtils.isEmpty(url)) {
                WebActivity.start(context, url, title, true);
            }

        } else {
            LogUtil.log("kevin_localh5", "游戏中心用的原生页面");
            // The native route goes through an ARouter path, passing from and isFromMe as extras;
            // isFromMe.booleanValue() needs a non-null Boolean.
            Postcard postcard = ARouter.getInstance().build("/contacts/match/game_center");
            postcard.withString("from", from);
            postcard.withBoolean("isFromMe", isFromMe.booleanValue());
            postcard.navigation(context);
        }
    }

    public void openLocalPage(Context context, String url, String localMapUrl,String from) {
        // The caller supplies both the online url and the local relative path; bean must still be
        // set even though none of its paths are read here.
        if(bean!=null && localRoot!=null && !TextUtils.isEmpty(localMapUrl)){
            String path = localRoot+"/"+localMapUrl;
            if(isLocalFileExists(path)){
                if(!TextUtils.isEmpty(from)){
                    String formedUrl = appendFrom(localMapUrl, "?from="+from);
                    path = localRoot+"/"+formedUrl;
                }
                WebActivity.start(context, "file://"+path, "", true);
                if(!BuildTypeUtil.isRelease()){
                    CommonToast.show("加载的是本地h5");
                }
                return;
            }
        }
        String formedUrl = url;
        if(!TextUtils.isEmpty(from)){
            // The online fallback uses the caller's url with ?from= appended.
            formedUrl += "?from="+from;
        }
        if(!TextUtils.isEmpty(formedUrl)){
            WebActivity.start(context, formedUrl, "", true);
        }
    }
}
