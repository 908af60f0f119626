/*
 * Holds the batch of recommended users for the match screen, plus the state around it.
 * fetchMatchData runs requestRecommend through RxTools2Kt.subscribeIo. requestRecommend calls two
 * endpoints, decorates the users and records the time slot of the batch cached in per-user SPUtils
 * under match_data. On success, storeMatchData keeps the batch in memory and, for a new slot,
 * clears that cache and posts a RecommendEvent. getMatchData returns the in-memory batch, waits
 * for a fetch that is running, or requests synchronously. The class also tracks registered
 * MatchFaceVideoView instances and plain page flags set by the screens.
 */
package vchat.common.manager;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.annotations.SerializedName;
import com.kevin.core.http.net.IOriginal;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.entity.ChatTag;
import vchat.common.entity.RecommendUser;
import vchat.common.entity.response.MatchData;
import vchat.common.event.RecommendEvent;
import vchat.common.greendao.user.UserChatTag;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.util.TagUtils;
import vchat.common.widget.MatchFaceVideoView;

public class MatchManager implements ISingleTask {



    int freeChance = 0;

    boolean matchPaused = false;
    boolean onMatchPage = false;
    /**
     * Views registered by registerVideo; the set keeps each view once until releaseVideos empties
     * it.
     */
    Set<MatchFaceVideoView> videoViews = new HashSet<>();
    /**
     * Reset to false by LocalH5Provider.openVip.
     */
    boolean freeChanceShown = false;
    int currentPos = 0;
    public MatchData matchData = null;
    /**
     * True from the start of a fetch until storeMatchData, the fetch error handler or setFetching
     * clears it; getMatchData polls it.
     */
    boolean fetching = false;
    /**
     * Slot timestamp of the cached batch as read by the last requestRecommend, or 0 when no batch
     * was cached.
     */
    long storeTimeStamp = 0;

    public static MatchManager getInstance() {
        return HOLDER.instance;
    }

    public void registerVideo(MatchFaceVideoView videoView) {
        videoViews.add(videoView);
        LogUtil.log("kevin_matchmanager", "video size:" + videoViews.size());
    }

    public void setOnMatchPage(boolean onMatchPage) {
        this.onMatchPage = onMatchPage;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public void setMatchPaused(boolean matchPaused) {
        this.matchPaused = matchPaused;
    }

    public int getFreeChance() {
        return this.freeChance;
    }

    public int getCurrentPos() {
        return this.currentPos;
    }

    public synchronized MatchData getMatchData() {
        if (matchData == null) {
            // The method is synchronized, so wait(300) releases the monitor and lets
            // requestRecommend, also synchronized, finish on the fetch thread; the loop rechecks
            // fetching every 300 ms.
            if (fetching) {// wait
                int count = 0;
                while (fetching) {
                    try {
                        wait(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The wait ends after 71 waits of 300 ms, about 21.3 s. It may then return
                    // null if the fetch has not stored anything.
                    if (count >= 70) {
                        break;
                    } else {
                        count++;
                    }
                }
                return matchData;
            } else {//do request
                // Synchronous request on the caller's thread; the result is returned but not
                // stored in matchData.
                return requestRecommend();
            }
        } else {
            return matchData;
        }
    }

    private static final class HOLDER {
        public static final MatchManager instance = new MatchManager();
    }

    public boolean isOnMatchPage() {
        return onMatchPage;
    }

    public boolean isTimeStampValid() {
        // True when the in-memory batch is from the same slot as the cached batch. Example: both
        // 5000 gives true, while a stored value of 0 or no batch gives false.
        return this.storeTimeStamp != 0 &&
                this.matchData != null &&
                this.storeTimeStamp == this.matchData.getOriginNextTimeStamp();
    }

    public boolean isMatchPaused() {
        return matchPaused;
    }

    public boolean isFreeChanceShown() {
        return freeChanceShown;
    }

    public MatchData loadCachedData() {
        // SPUtils file named by the user id, so each account has its own cached batch.
        SPUtils sp = SPUtils.getInstance(String.valueOf(UserManager.getInstance().getUserInfo().userId));
        String data = sp.getString("match_data");
        return GsonUtil.fromJson(data, MatchData.class);
    }

    public void releaseVideos() {
        for (MatchFaceVideoView videoView : videoViews) {
            if (videoView != null)
                videoView.onDestroy();
        }
        // Emptying the set after destroying the views keeps later pause or release calls from
        // reaching destroyed views.
        videoViews.clear();
    }

    public void resumeVideos() {
        for (MatchFaceVideoView videoView : videoViews) {
            if (videoView != null)
                videoView.onStop();
        }
    }

    public void setFreeChance(int freeChance) {
        this.freeChance = freeChance;
    }

    public void setFreeChanceShown(boolean show) {
        this.freeChanceShown = show;
    }

    public void saveFreeChanceShow(final int freeChance) {
        RxTools2Kt.subscribe(new IExec<Object>() {

            @Override
            public Object execute() throws Exception {
                // Read-modify-write of the cached batch; nothing is written when no batch is
                // cached, and errors are dropped.
                MatchData data = loadCachedData();
                if (data != null) {
                    data.setFreeChanceShow(freeChance);
                    SPUtils userSp = SPUtils.getInstance(String.valueOf(UserManager.getInstance().getUserInfo().userId));
                    userSp.put("match_data", GsonUtil.toJson(data));
                }
                return null;
            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }

            @Override
            public void onSuccess(Object data) {

            }
        }, MatchManager.class);
    }

    private void decorateUsers(MatchData data) {
        List<RecommendUser> list = data.getUsers();
        if (list != null && list.size() > 0) {
            RecommendUser user;
            for (int i = 0; i < list.size(); i++) {
                user = list.get(i);
                user.afterJsonBind();
                UserChatTag[] chatTags = user.getUserChatTags();
                if (chatTags != null && chatTags.length > 0) {
                    // Only the first chat tag is looked up; an unknown id leaves the tag unset.
                    ChatTag tag = TagUtils.getChatTagById(chatTags[0].getTag_id());
                    if (tag != null) {
                        user.setTag(tag);
                    }
                }
                if (user.isCallUser()) {
                    user.setOnline(true);
                } else {
                    // Users who are not call users get their online state from a coin flip, so
                    // about half appear online and the value can change on each fetch.
                    user.setOnline(new Random().nextInt(2) == 0 ? true : false);
                }
            }
        }
    }

    public void pauseCurrentVideo(int pos) {
        for (MatchFaceVideoView videoView : videoViews) {
            // Every view whose position matches is paused, not just the first.
            if (videoView.getPos() == pos) {
                LogUtil.log("kevin_match", "pauseCurrent pos:" + pos);
                videoView.onPause();
            }
        }
    }

    public void clearCachedData(){
        RxTools2Kt.subscribe(new IExec<Object>() {


            @Override
            public Object execute() throws Exception {
                SPUtils.getInstance(String.valueOf(UserManager.getInstance().getUserInfo().userId)).remove("match_data");
                return null;
            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }

            @Override
            public void onSuccess(Object data) {

            }
        }, MatchManager.class);

    }

    public void fetchMatchData(){
        // This guard keeps a second fetch from starting while one is running.
        if (fetching){
            return;
        }
        fetching = true;
        LogUtil.log("kevin_match", "main fetch");
        RxTools2Kt.subscribeIo(new IExec<MatchData>() {

            @Override
            public MatchData execute() throws Exception {
                return requestRecommend();
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                fetching = false;
            }

            @Override
            public void onSuccess(MatchData data) {
                fetching = false;
                // storeMatchData also resets fetching, though onSuccess has already cleared it.
                storeMatchData(data);
            }
        });
    }

    public void cacheMatchData(MatchData data){
        RxTools2Kt.subscribe(new IExec<Object>() {

            @Override
            public Object execute() throws Exception {
                SPUtils userSp = SPUtils.getInstance(String.valueOf(UserManager.getInstance().getUserInfo().userId));
                userSp.put("match_data", GsonUtil.toJson(data));
                return null;
            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }

            @Override
            public void onSuccess(Object data) {

            }
        }, MatchManager.class);
    }
    public void clearMatchData(){
        matchData = null;
    }

    public void setFetching(boolean fetching){
        this.fetching = fetching;
    }

    public boolean storeMatchData(MatchData data){
        fetching = false;
        // A null or empty user list drops the in-memory batch and returns false.
        if(data != null && data.getUsers() != null && data.getUsers().size() != 0){
            LogUtil.log("kevin_match", "storeTime:"+storeTimeStamp+" currentTime:"+data.getOriginNextTimeStamp());
            // Same slot as the cached batch: the batch is kept quietly. Example: stored 5000 and
            // new 5000 posts nothing; a new value of 6000 clears the cache and posts an event with
            // text "12" for 12 users.
            if(storeTimeStamp != 0 && storeTimeStamp == data.getOriginNextTimeStamp()) {
                matchData = data;
            }else{
                clearCachedData();
                matchData = data;
                EventBus.getDefault().post(new RecommendEvent(""+data.getUsers().size()));
            }
            return true;
        }else{
            matchData = null;
            return false;
        }
    }

    public synchronized MatchData requestRecommend() {
        // Sets fetching and leaves it set; storeMatchData, fetchMatchData's error handler or
        // setFetching clears it.
        fetching = true;
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/GetRecommend");
        Res res = (Res) builder.buildSync(Res.class).execute();



        decorateUsers(res.matchData);


        RestClientBuilder configBuilder = RestClient.builder();
        configBuilder.setUrl("/matche/user/userApi/GetRecommendConfig");
        ConfigRes configRes = (ConfigRes) configBuilder.buildSync(ConfigRes.class).execute();
        String gameCenterUrl = "";
        // Takes the entrance of the first config whose category is 2 as the game center URL; the
        // URL stays empty if no config matches.
        for (int i = 0; i < configRes.configs.size(); i++){
            if(configRes.configs.get(i).category==2){
                gameCenterUrl = configRes.configs.get(i).entrance;
                break;
            }
        }


        // Server time from the response envelope is handed to the batch before notifyServerTime
        // runs.
        res.matchData.setTime(res.serverTime);
        res.matchData.notifyServerTime();
        res.matchData.setGameCenterUrl(gameCenterUrl);

        MatchData data = loadCachedData();


        // Zero when this user has no cached batch, so an earlier user's cached batch of the same
        // time slot does not count as this user's (the tab would open at its countdown card).
        this.storeTimeStamp = data != null ? data.getOriginNextTimeStamp() : 0;

        return res.matchData;

    }

    /**
     * Response envelope: data holds the batch and time holds the server time.
     */
    private static class Res implements IOriginal {
        @SerializedName("data")
        MatchData matchData;
        @SerializedName("time")
        long serverTime;
    }

    private static class ConfigRes {

        @SerializedName("recommends")
        List<Config> configs;

        private static class Config {
            @SerializedName("category")
            int category;
            @SerializedName("entrance")
            String entrance;

        }
    }

}
