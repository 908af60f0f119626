/*
 * Fetches time-limited offer data from the server, downloads cover videos into the cache directory
 * ahead of use, and shows the dialogs built from that data. fetchOffer runs the request in the
 * calling method. For source 2 or 3 it then starts a background download of every cover user's
 * video; each video is saved under the MD5 of its URL and attached with setNativeFile.
 * setPendingInfo stores an offer that showOnlineDialog shows once. That dialog's listener sends
 * the chosen message to each picked user, fetching the contact from the network first when it is
 * not stored locally.
 */
package vchat.common.lure;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.MD5;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import vchat.common.callback.IRequestCallBack;
import vchat.common.constant.Values;
import vchat.common.entity.LureCoverUsers;
import vchat.common.entity.LureInfo;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.ContactUpdateManager;
import vchat.common.manager.DownloadHelper;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.common.widget.dialog.GetFreeVipDialog;
import vchat.common.widget.dialog.OnlineListDialog;
import vchat.common.widget.dialog.RoomPayListDialog;

/**
 * 管理 线上推荐的数据的相关业务
 */
public class LureManager implements ISingleTask {
    /**
     * 待显示的推荐信息
     */
    LureInfo pendingInfo;
    /**
     * 下载器
     */
    private DownloadHelper downloader = new DownloadHelper();

    /**
     * 异步下载覆盖物
     */
    private void downloadCoversAsync(LureInfo info) {

        // A download exception ends execute at once, so later covers are skipped, while files
        // already attached stay attached; onError ignores the failure.
        RxTools2Kt.subscribe(new IExec<Object>() {

            @Override
            public Object execute() throws Exception {
                List<LureCoverUsers> coverUsers = info.getCovers().getCoverUsers();
                if (coverUsers != null) {
                    int size = coverUsers.size();
                    // Passing the full size with start 0 makes downloadCovers take every cover
                    // user in the list.
                    downloadCovers(info, size, 0);
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(@NotNull LocaleException error) {
            }
        }, LureManager.class);
    }

    /**
     * 下载从 startPosition 起的 showSize 个视频
     */
    public void downloadCovers(LureInfo info, int showSize, int startPosition) throws Exception {
        // A showSize of 0 returns early; a negative one also downloads nothing, since endPosition
        // then falls below startPosition.
        if (showSize == 0) {
            return;
        }
        List<LureCoverUsers> coverUsers = info.getCovers().getCoverUsers();
        if (coverUsers != null) {
            int size = coverUsers.size();
            // Example: startPosition 2 and showSize 3 give endPosition 4, so indices 2, 3 and 4
            // are downloaded. Indices past the list size are never reached, because the loop stops
            // at size.
            int endPosition = startPosition + showSize - 1;
            for (int i = 0; i < size; i++) {
                if (i < startPosition || i > endPosition) {
                    continue;
                }
                LureCoverUsers lureCoverUsers = coverUsers.get(i);
                downloadCover(lureCoverUsers);
            }
        }
    }


    /**
     * The file name is the MD5 of the URL, so the same video always maps to the same cache file.
     * setNativeFile runs only after downloadSync returns without throwing.
     */
    public void downloadCover(LureCoverUsers lureCoverUsers) throws Exception {
        String videoUrl = lureCoverUsers.getVideoUrl();
        String md5 = MD5.md5(videoUrl);
        String absolutePath = KlCore.getContext().getCacheDir().getAbsolutePath();
        File file = new File(absolutePath, md5);

        LogUtil.debug("dev_tag", "下载" + file);
        downloader.downloadSync(videoUrl, file);
        LogUtil.debug("dev_tag", "下载成功" + file);
        lureCoverUsers.setNativeFile(file);

    }

    public static LureManager getInstance() {
        return HOLDER.instance;
    }


    public void setPendingInfo(LureInfo entity) {
        this.pendingInfo = entity;
    }

    private static final class HOLDER {
        public static final LureManager instance = new LureManager();
    }

    /**
     * 请求限时优惠数据，本方法同步返回；
     * source 为 2 或 3 时异步下载视频，以备后用
     */
    public LureInfo fetchOffer(int source) throws Exception {
        // 这里请求数据
        RestClientBuilder b = RestClient.builder();
        b.addParam("source", source);
        b.setUrl("/matche/user/userApi/GetTimeLimitedOffer");
        // fetchOffer declares Exception, so a failed request reaches the caller and no download
        // starts.
        LureInfo info = (LureInfo) b.buildSync(LureInfo.class).execute();

        // Only sources 2 and 3 start the video download; the offer is returned without waiting for
        // it to finish.
        if (source == 2 || source == 3) {
            //异步执行 下载小视频
            downloadCoversAsync(info);
        }
        return info;
    }

    public void sendToOnlineUsers(String message, List<LureInfo.OnlineUser> onlineUserList) {
        // Users are handled one at a time; a failed contact fetch for one user is only logged and
        // does not stop the others.
        for (UserBase userBase : onlineUserList) {
            deliverToUser(message, userBase);
        }
    }

    private void sendToUser(String message, UserBase userBase) {
        ProviderFactory.getInstance().getMessageSenderProvider().sendMessage(Values.MESSAGE_TYPE, userBase.getRyId(), userBase, message);
    }

    /**
     * A user found locally by ry id is messaged at once. Otherwise the contact is fetched by user
     * id first, and the message is sent only if that fetch succeeds.
     */
    private void deliverToUser(String message, UserBase userBase) {
        if (ProviderFactory.getInstance().getRelationProvider().findLocalUserBaseByRyId(userBase.getRyId()) != null) {
            LogUtil.info("dev_match", "本地有人，去发送");

            sendToUser(message, userBase);

        } else {
            LogUtil.info("dev_match", "本地没人，去网络取");
            ContactUpdateManager.getInstance().updateUserById(userBase.getUserId(), new IRequestCallBack<UserBase>() {
                @Override
                public void onSuccess(UserBase fetchedUser) {
                    LogUtil.info("dev_match", "从网络取到了，去发送");

                    // The message is sent with the original userBase; fetchedUser is not used.
                    sendToUser(message, userBase);
                }

                @Override
                public void onFailure(UserBase message) {
                    LogUtil.info("dev_match", "没拉到联系人，发送喜欢消息失败了");
                }
            });
        }
    }


    /**
     * 显示在线
     */
    public void showOnlineDialog(FragmentActivity context) {
        if (pendingInfo != null) {
            OnlineListDialog dialog = new OnlineListDialog(pendingInfo.getRecommendUsers(), pendingInfo.getMsgContent());
            dialog.setListener((message, onlineUserList) -> {
                sendToOnlineUsers(message, onlineUserList);
            });
            dialog.show(context.getSupportFragmentManager());
            // Cleared after showing, so each stored offer is shown at most once; a later call
            // without a new setPendingInfo does nothing.
            pendingInfo = null;
        }

    }


    public void showPayDialog(FragmentManager supportFragmentManager, LureInfo info) {
        RoomPayListDialog dialog = new RoomPayListDialog(info.getProduct(), "27");
        // When the pay dialog's callback fires, a GetFreeVipDialog is shown on the same fragment
        // manager.
        dialog.setCallBack(() -> new GetFreeVipDialog("112").show(supportFragmentManager));
        dialog.show(supportFragmentManager);
    }
}
