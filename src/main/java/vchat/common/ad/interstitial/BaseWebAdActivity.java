/*
 * Overlays banner ads on the window's decor FrameLayout at positions given in dp. showBanner
 * queues an AdPosition in banners and asks AdPresenter to prepare the ad. When the presenter calls
 * back showAdLayout, the matching queued position is converted to pixels and the view is added to
 * the decor, tagged with that position. The position then leaves the queue. closeBanner removes
 * the queued position and detaches the presenter's layout. It then scans the decor for any child
 * still tagged with that id. The banners list is the state that links each request to its
 * callback.
 */
package vchat.common.ad.interstitial;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brinotia.deercommon.utils.StatusBarUtil;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import vchat.common.ad.AdContract;
import vchat.common.ad.AdLayout;
import vchat.common.ad.AdManager;
import vchat.common.ad.AdPresenter;
import vchat.common.entity.AdItem;
import vchat.common.entity.AdPosition;
import vchat.common.entity.Ads;
import vchat.common.manager.ConfigManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.mvp.ForegroundPresenter;

public abstract class BaseWebAdActivity<P extends ForegroundPresenter> extends ForegroundActivity<P> implements AdContract.View {
    /**
     * Positions waiting for showAdLayout. Entries are matched by id with the first match winning,
     * so two entries with the same id can coexist.
     */
    ArrayList<AdPosition> banners = new ArrayList<>();
    /**
     * Stays 0 until onCreate2 calls initDensity; before then dpToPx returns 0 for any non-negative
     * input.
     */
    float density = 0;
    /**
     * Linear search by id. Returns the first queued position matching the ad, or null if the
     * banner was closed or never requested.
     */
    private AdPosition findPosition(Ads ads) {
        for (AdPosition position : banners) {
            if (position.getId() == ads.getId()) {
                return position;
            }
        }
        return null;
    }

    @Override
    protected void onPreparePresenters() {
        // showBanner, closeBanner and showAdLayout all fetch this presenter with getPresenter, so
        // it must be registered here.
        addPresenter(new AdPresenter());
        super.onPreparePresenters();
    }

    /**
     * 获取状态栏高度
     */
    protected int getStatusBarHeight() {
        return StatusBarUtil.getStatusBarHeight(this);
    }

    protected void initDensity() {
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Must run before any showAdLayout call, since that method sizes views with dpToPx.
        initDensity();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. For
     * example, 50dp at density 2.75 gives 137.5 + 0.5 = 138.
     */
    public int dpToPx(float dpValue) {
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * The argument is an ad id, matched against Ads and AdPosition ids, not a list index.
     */
    public void closeBanner(int position) {
        LogUtil.d("dev_web","关闭banner广告 id："+position);
        Ads ads = AdManager.getInstance().getAd(position);
        // Only enabled ads clear their queued position and have their presenter layout paused and
        // detached. The decor scan below runs regardless.
        if (ads != null && ads.isEnable()) {
            removeBanner(ads);
            View currentView = getPresenter(AdPresenter.class).getAdLayout(ads);
            if (currentView != null && currentView.getParent() != null) {
                getPresenter(AdPresenter.class).pauseAd(ads);
                ((ViewGroup) currentView.getParent()).removeView(currentView);
            }
        }

        // Second pass: any decor child whose tag is an AdPosition with this id is removed too. Any
        // exception, such as a tag of another type, silently ends the scan.
        try {
            FrameLayout frameLayout = (FrameLayout)getWindow().getDecorView();
            if(frameLayout!=null&&frameLayout.getChildCount()>0) {
                int count = frameLayout.getChildCount();
                // Iterates from the end so removing a child does not shift the indices still to be
                // visited.
                for (int i = count - 1; i >= 0; i--) {
                    View childView = frameLayout.getChildAt(i);
                    if (childView != null) {
                        Object posObj = childView.getTag();
                        if (posObj != null) {
                            AdPosition pos = (AdPosition) posObj;
                            if (pos.getId() == position) {
                                LogUtil.d("dev_web","找到一条漏网之鱼banner广告");
                                removeBanner(ads);
                                getPresenter(AdPresenter.class).pauseAd(ads);
                                ((ViewGroup) childView.getParent()).removeView(childView);
                            }
                        }
                    }
                }
            }

        }catch (Exception ignored){

        }
    }

    public void showBanner(AdPosition position) {
        LogUtil.d("dev_web","打开banner广告 id："+position.getId()+" x:"+position.getX()+" y:"+position.getY()+" width:"+position.getWidth()+" height:"+position.getHeight() );
        Ads ads = AdManager.getInstance().getAd(position.getId());
        // Only enabled ads are queued. The position stays in banners until showAdLayout consumes
        // it or closeBanner removes it.
        if (ads != null && ads.isEnable()) {
            banners.add(position);
            // A remote config flag chooses whether the presenter prepares the ad by id or from the
            // whole Ads object.
            if (ConfigManager.getInstance().getConfigInfo().commonConfig.ad_banner_newconfig_enable){
                LogUtil.i("dev_addialog","banner走的新配置");
                getPresenter(AdPresenter.class).prepareAdById(ads.getId());
            }else {
                LogUtil.i("dev_addialog","banner走的老配置");
                getPresenter(AdPresenter.class).prepareAd(ads);
            }
        }
    }

    @Override
    public void onAdItem(@NotNull Ads ads, @NotNull AdItem adItem) {

    }

    @Override
    public void showAdLayout(@NotNull AdLayout view, @NotNull Ads ads) {
        // With no queued position, for example when the banner was closed before its view arrived,
        // the ad is paused rather than shown.
        AdPosition position = findPosition(ads);
        if (position != null) {
            LogUtil.d("dev_web","取到广告view");
            // Android refuses to add a view that already has a parent, so it is detached from any
            // previous container first.
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            LogUtil.d("dev_web","view 返回了 id："+position.getId()
                    +" x:"+position.getX()
                    +" y:"+position.getY()
                    +" width:"+position.getWidth()
                    +" height:"+position.getHeight() );
            LogUtil.d("dev_web","view w:"+view.getWidth()
                    +" h:"+view.getHeight());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
            layoutParams.width = dpToPx((float) position.getWidth());
            layoutParams.height = dpToPx((float) position.getHeight());
            layoutParams.leftMargin = dpToPx((float) position.getX());
            // The decor view includes the status bar, so y is measured from below it. For example,
            // y = 10dp at density 3 with a 72px status bar gives 72 + 30 = 102px.
            layoutParams.topMargin = getStatusBarHeight() + dpToPx((float) position.getY());
            view.setLayoutParams(layoutParams);
            // A radius of 0 leaves the layout's own corners untouched.
            if(position.getRadius()!=0){
                view.setRadius(DensityUtil.dpToPx(this,(int)position.getRadius()));
            }
            // The tag is what closeBanner's decor scan uses to find this view.
            view.setTag(position);
            ((FrameLayout) getWindow().getDecorView()).addView(view);

            // Removal uses object equality, so only the entry found above leaves the queue.
            banners.remove(position);
            getPresenter(AdPresenter.class).resumeAd(ads);
        } else {
            getPresenter(AdPresenter.class).pauseAd(ads);
        }
    }

    /**
     * Removes only the first queued position with the ad's id. The break is required because
     * changing an ArrayList while iterating it with for-each throws
     * ConcurrentModificationException on the next step.
     */
    private void removeBanner(Ads ads) {
       int i = 0;
        for (AdPosition position : banners) {
            if (position.getId() == ads.getId()) {
                LogUtil.i("dev_web","删除banner位："+position.getId());
                banners.remove(i);
                break;
            }
            i++;
        }
    }
}
