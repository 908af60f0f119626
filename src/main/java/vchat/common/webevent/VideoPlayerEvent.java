/*
 * Plays a video in the media gallery when the page sends type "2". It prefers the local file when
 * its path is non-empty and exists, and falls back to the remote URL otherwise.
 */
package vchat.common.webevent;

import android.text.TextUtils;

import com.kevin.core.utils.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.web.event.Event;
import vchat.common.widget.mediagallery.MediaGalleryActivity;

/**
 * Description：H5 播放视频
 */
public class VideoPlayerEvent extends Event {
    @Override
    public String handle(String params) {
        LogUtil.d("kevin_web", "video play params:" + params);
        try {
            JSONObject pJson = new JSONObject(params);
            //本地文件存在时优先本地，否则播放远程文件
            String type = pJson.getString("type");
            String loc = pJson.getString("loc");
            String remote = pJson.getString("remote");

            if (type.equals("2")) {
                // An empty path or a missing file, such as a deleted download, falls back to the
                // remote URL.
                if (TextUtils.isEmpty(loc) || !(new File(loc).exists())) {
                    MediaGalleryActivity.launchSingle(getContext(), remote);
                } else {
                    MediaGalleryActivity.launchSingle(getContext(), loc);
                    // Only local playback returns an empty string. Remote playback and all other
                    // cases return null.
                    return "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
