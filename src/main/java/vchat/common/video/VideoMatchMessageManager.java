package vchat.common.video;

import android.text.TextUtils;

import com.kevin.core.app.AppManager;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.AppUtils;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.MD5;

import io.rong.imlib.model.MessageContent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.R;
import vchat.common.entity.matchvideo.MatchInfo;
import vchat.common.event.MatchVideoEvent;
import vchat.common.event.MatchVideoHangupEvent;
import vchat.common.greendao.im.ImMatchCallMessageBean;
import vchat.common.manager.DownloadHelper;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.CommonToast;

/**
 * @des 视频匹配消息分发
 */
public class VideoMatchMessageManager implements ISingleTask {

    /**
     * @param content
     * @param leftCount
     * @param sentTime
     * @des 分发视频匹配的消息
     */
    public void onMatchMessage(MessageContent content, int leftCount, long sentTime) {
        // The cast assumes only ImMatchCallMessageBean content is routed here; any other content
        // type throws ClassCastException.
        ImMatchCallMessageBean bean = (ImMatchCallMessageBean) content;
        LogUtil.d("robin_videomatch",
            "来了视频匹配的消息:" + bean.toString() + " leftCount:" + leftCount + " senttime:" + sentTime);
        // Only the last message of a batch (leftCount 0) is acted on. Earlier ones are logged and
        // dropped, so a burst of match messages yields at most the final one.
        if (leftCount > 0){ // 还有剩余消息时不处理
            return;
        }

        // Mode 0 (MCN start) ends in hangupMatch/refuseMatch. Mode 1 (direct enter) ends in
        // joinMatchChannel/acceptMatch. The mode is carried unchanged through every later step.
        if (bean.callType == ImMatchCallMessageBean.CallType.MATCH_CALL_MCN_START){
            LogUtil.i("robin_videomatch", "达人收到匹配视频消息");
            dispatchMatch(bean, 0);
        } else if (bean.callType == ImMatchCallMessageBean.CallType.MATCH_CALL_END){ // 挂断消息
            // A hangup only counts while in a call on the same channel, so a late hangup for an
            // earlier channel cannot end the current call.
            if (isInSameChannel(bean)) {
                LogUtil.i("robin_videomatch", "收到对方挂断消息");
                VideoMatchManager.getInstance().onPeerHangup();
            } else {
                LogUtil.i("robin_video", "在通话的时候来了个挂断的消息，但不在一个频道，channelId:" + bean.channelId);
            }
        } else if (bean.callType == ImMatchCallMessageBean.CallType.MATCH_CALL_DERECT_ENTER){

            // Direct-enter messages are acted on only while still matching. Otherwise they are
            // dropped without any reply to the server.
            if (VideoMatchManager.getInstance().isMatchingState()){
                dispatchMatch(bean, 1);
            } else {
                /**
                 * <p>
                 *     没有在匹配的界面，消息忽略
                 * </p>
                 */
                LogUtil.i("robin_videomatch", "不在匹配页面，消息忽略");
            }
        }

    }



    /**
     * @param bean
     * <p>
     *     直接进入通话的消息带有视频时先下载视频，否则直接处理
     * </p>
     */
    private void dispatchMatch(ImMatchCallMessageBean bean, int mode){

        // Only direct-enter messages with a non-empty video_url wait for a download. MCN start
        // messages never carry one into this path.
        if (bean.callType == ImMatchCallMessageBean.CallType.MATCH_CALL_DERECT_ENTER &&
                !TextUtils.isEmpty(bean.video_url)){
            /**
             * 假如有视频的话，消息进入后首先进行视频下载
             */
            downloadVideoThenJoin(bean, mode);
        } else {
            handleMatchedBean(bean, mode);
        }
    }

    private boolean isInSameChannel(ImMatchCallMessageBean bean) {
        // A non-null match info alone is not enough; the inCall flag must also be set.
        if (!VideoMatchManager.getInstance().inCall) return false;
        MatchInfo matchInfo = VideoMatchManager.getInstance().getMatchInfo();
        // bean.channelId must be non-null here, as it is dereferenced directly.
        return matchInfo != null && bean.channelId.equals(matchInfo.getChannelId());
    }

    private void handleMatchedBean(ImMatchCallMessageBean bean, int mode) {
        // Any match info present during a call counts, whether the channel is the same or
        // different. Both cases hang up first and then join.
        if (hasOngoingVideo(bean)) {
            replaceCurrentMatch(bean, mode);
        } else {
            LogUtil.i("robin_videomatch", "匹配成功，进入房间");
            MatchInfo info = buildMatchInfo(bean);
            leaveRoomThenHandle(info, mode);
        }
    }

    private boolean hasOngoingVideo(ImMatchCallMessageBean bean){
        if (VideoMatchManager.getInstance().inCall){
            LogUtil.d("robin_videomatch", "已经在视频了，又来一个");
            MatchInfo info = VideoMatchManager.getInstance().getMatchInfo();
            if (info != null){
                if (bean.channelId.equals(info.getChannelId())){
                    LogUtil.d("robin_videomatch", "有一个视频在同一个频道，先退出再加入");
                } else {
                    LogUtil.d("robin_videomatch", "有一个视频在不同频道，先退出再加入，老channelId:" + info.getChannelId());
                }

                return true;
            }
        }
        return false;
    }

    private void replaceCurrentMatch(ImMatchCallMessageBean bean, int mode) {
        MatchInfo current = VideoMatchManager.getInstance().getMatchInfo();
        if (current != null) {
            MatchVideoHangupEvent event = new MatchVideoHangupEvent();
            // Posted before the hangup request starts, so listeners react without waiting for the
            // network call.
            EventBus.getDefault().post(event);

            // The new match proceeds on both success and error, so a failed hangup of the old call
            // never blocks the new one.
            RxTools2Kt.subscribe(new IExec<Object>() {
                @Override
                public Object execute() throws Exception {
                    VideoMatchManager.getInstance().hangupVideo(current.getChannelId(),
                            current.getUserBase().getUserId());
                    return true;
                }

                @Override
                public void onSuccess(Object o) {
                    MatchInfo info = buildMatchInfo(bean);
                    leaveRoomThenHandle(info, mode);
                }

                @Override
                public void onError(@NotNull LocaleException e) {
                    MatchInfo info = buildMatchInfo(bean);
                    leaveRoomThenHandle(info, mode);
                }
            }, VideoMatchMessageManager.class);
        } else {
            MatchInfo info = buildMatchInfo(bean);
            leaveRoomThenHandle(info, mode);
        }

    }


    /**
     * The holder class is loaded on first call, giving lazy, thread-safe creation of the single
     * instance.
     */
    public static VideoMatchMessageManager getInstance() {
        return HOLDER.INSTANCE;
    }

    private static final class HOLDER {
        public static final VideoMatchMessageManager INSTANCE = new VideoMatchMessageManager();
    }



    /**
     * @param bean
     * @return
     * <p>
     *     根据消息构造匹配信息
     * </p>
     */
    private MatchInfo buildMatchInfo(ImMatchCallMessageBean bean) {
        MatchInfo entity = new MatchInfo();
        entity.setChannelId(bean.channelId);
        entity.setGiveCoin(bean.give_x_coin);
        entity.setToken(bean.room_token);
        entity.setUserBase(bean.user);

        // Scene 1 for MCN start, 0 for direct enter. Other call types leave the scene and video
        // fields unset.
        if (bean.callType == ImMatchCallMessageBean.CallType.MATCH_CALL_MCN_START) {
            entity.setScene(1);
        } else if (bean.callType == ImMatchCallMessageBean.CallType.MATCH_CALL_DERECT_ENTER) {
            entity.setVideoUrl(bean.video_url);
            entity.setPlaySecond(bean.close_second);
            entity.setScene(0);
            // The last-free-match flag is true only when the current match mode is 1.
            entity.setLastFreeMatch(VideoMatchManager.getInstance().getMatchMode() == 1);
        }
        return entity;
    }

    /**
     * @param info
     * @param mode
     * <p>
     *     与离开电话、语音房相关，是否为其结束后再做相关跳转
     * </p>
     */
    private void leaveRoomThenHandle(MatchInfo info, int mode) {
        //是否在电话中
        if (ProviderFactory.getInstance().getVideoServiceProvider().getCallStatus()){
            // During a phone call the voice room is not left and no page is opened. Only the
            // server reply for the mode is sent.
            if (mode == 0){
                hangupMatch(info);
            } else {
                joinMatchChannel(info);
            }
            return;
        }

        //是否在语音房
        if (RoomManager.getInstance().isJoined() && RoomManager.getInstance().getCurrentRoom() != null){
            // Leaving the voice room runs on the IO thread. The match is handled only after the
            // leave succeeds, and nothing further happens on error.
            RxTools2Kt.subscribe(new IExec<Object>() {
                @Override
                public Object execute() throws Exception {
                    return RoomManager.getInstance().leaveRoom(RoomManager.getInstance().getCurrentRoom());
                }

                @Override
                public void onSuccess(Object o) {
                    CommonToast.show(KlCore.getContext().getString(R.string.you_left_chatroom));
                    handleMatchResult(info, mode);
                }

                @Override
                public void onError(@NotNull LocaleException e) {

                }
            }, VideoMatchMessageManager.class);
            return;
        }

        handleMatchResult(info, mode);
    }

    /**
     * @param info
     * <p>
     *     1.在前台直接处理
     *     2.在后台则拉起通话页面
     * </p>
     */
    private void handleMatchResult(MatchInfo info, int mode) {
        // Foreground needs both the app in front and a top activity. Otherwise the background
        // branch runs, which ignores mode and sends no join or refuse request.
        if (AppUtils.isAppForeground(KlCore.getContext()) && AppManager.getInstance().getTopActivity() != null) {// 在前台
            if (mode == 0){
                hangupMatch(info);
            } else {
                joinMatchChannel(info);
            }

        } else { // 在后台,触发进入通话页面

            MatchVideoEvent event = new MatchVideoEvent();
            EventBus.getDefault().post(event);

            VideoMatchManager.getInstance().setMatchInfo(info);
            VideoMatchManager.getInstance().enterVideoPage(AppManager.getInstance().getTopActivity());
        }
    }


    private void joinMatchChannel(final MatchInfo info) {
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public Object execute() throws Exception {
                VideoMatchManager.getInstance().acceptMatch(info.getChannelId(), info.getUserBase().getUserId());
                return true;
            }

            @Override
            public void onSuccess(Object o) {
                VideoMatchManager.getInstance().setMatchInfo(info);
                VideoMatchManager.getInstance().enterVideoPage(AppManager.getInstance().getTopActivity());

            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        }, VideoMatchMessageManager.class);

    }

    private void hangupMatch(final MatchInfo info) {
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public Object execute() throws Exception {
                VideoMatchManager.getInstance().refuseMatch(info.getChannelId(), info.getUserBase().getUserId());
                return true;
            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        }, VideoMatchMessageManager.class);
    }

    /**
     * @param bean
     * @param mode
     * <p>
     * 在视频匹配的消息分发过程中，如果有视频链接的，在这里先进行原始文件下载\处理
     * </p>
     */
    private void downloadVideoThenJoin(final ImMatchCallMessageBean bean, final int mode) {
        final String videoUrl = bean.video_url;
        // The downloading flag is set before the request. The completion callbacks clear it only
        // while still matching.
        VideoMatchManager.getInstance().setDownloadingVideo(true);
        RxTools2Kt.subscribe(new IExec<String>() {
            @Override
            public String execute() throws Exception {
                DownloadHelper helper = new DownloadHelper();
                // The cache file name is the MD5 of the URL, so the same URL always maps to the
                // same file in the cache dir.
                File outputFile = new File(KlCore.getContext().getCacheDir().getAbsolutePath(), MD5.md5(videoUrl));
                LogUtil.v("robin_videomatch", "下载" + outputFile);
                helper.downloadSync(videoUrl, outputFile);
                LogUtil.v("robin_videomatch", "下载成功 地址:" + outputFile.getAbsolutePath());
                return outputFile.getAbsolutePath();
            }

            @Override
            public void onSuccess(String video_url) {
                if (VideoMatchManager.getInstance().isMatchingState()) {
                    // The bean's video_url is replaced with the local path, so buildMatchInfo
                    // later hands the local file to the match.
                    bean.video_url = video_url;
                    VideoMatchManager.getInstance().setDownloadingVideo(false);
                    handleMatchedBean(bean, mode);
                } else {
                    LogUtil.i("robin_videomatch", "已经取消了");
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                // On download failure the match still goes ahead, with the original remote URL
                // left in the bean.
                if (VideoMatchManager.getInstance().isMatchingState()) {
                    VideoMatchManager.getInstance().setDownloadingVideo(false);
                    handleMatchedBean(bean, mode);
                } else {
                    LogUtil.i("robin_videomatch", "已经取消了");
                }
            }

        }, VideoMatchMessageManager.class);
    }
}
