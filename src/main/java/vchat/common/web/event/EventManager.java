/*
 * Central dispatch for the web bridge. createEvent turns an event type name from the page into a
 * fresh Event, and handleActivityResult turns results of activities started for the page back into
 * JavaScript calls on a WebDelegateImpl. One instance is shared through getInstance, and it keeps
 * no state between calls.
 */
package vchat.common.web.event;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.web.fragment.WebDelegateImpl;
import vchat.common.webevent.BackUrlEvent;
import vchat.common.webevent.BannerAdEvent;
import vchat.common.webevent.CallNativeEvent;
import vchat.common.webevent.FinishWebPageEvent;
import vchat.common.webevent.GoConversationEvent;
import vchat.common.webevent.GooglePayEvent;
import vchat.common.webevent.HideTopBarEvent;
import vchat.common.webevent.IntertitialAdEvent;
import vchat.common.webevent.RecordEvent;
import vchat.common.webevent.RewardAdEvent;
import vchat.common.webevent.ShareEvent;
import vchat.common.webevent.ShowTopBarEvent;
import vchat.common.webevent.VideoPlayerEvent;
import vchat.common.widget.CommonToast;

public class EventManager {
    /**
     * Holder idiom: the instance is built on first use of getInstance, and class initialization
     * makes that thread safe without locks.
     */
    private static class Holder {
        private final static EventManager instance = new EventManager();
    }

    public static EventManager getInstance() {
        return Holder.instance;
    }

    private EventManager() {
    }

    /**
     * Each EventType name is matched with equals, which is case sensitive: "SHARE" gives a
     * ShareEvent, while "share" or any unknown name gives an UndefineEvent, never null. A new
     * object is built on every call, and type must not be null.
     */
    public Event createEvent(@NonNull String type) {
        Event e = null;
        if (type.equals(EventType.RECORD.name())) {
            e = new RecordEvent();
        } else if (type.equals(EventType.SHARE.name())) {
            e = new ShareEvent();
        } else if (type.equals(EventType.VIDEOPLAYER.name())) {
            e = new VideoPlayerEvent();
        } else if (type.equals(EventType.HIDE_TOPBAR.name())) {
            e = new HideTopBarEvent();
        } else if (type.equals(EventType.SHOW_TOPBAR.name())) {
            e = new ShowTopBarEvent();
        } else if (type.equals(EventType.FINSIH_PAGE.name())) {
            e = new FinishWebPageEvent();
        } else if (type.equals(EventType.BACK_URL.name())) {
            e = new BackUrlEvent();
        } else if (type.equals(EventType.GO_CONVERSATION.name())) {
            e = new GoConversationEvent();
        } else if (type.equals(EventType.GOOGLEPAY.name())) {
            e = new GooglePayEvent();
        }else if (type.equals(EventType.REWARDAD.name())) {
            e = new RewardAdEvent();
        } else if (type.equals(EventType.BANNERAD.name())) {
            e = new BannerAdEvent();
        } else if (type.equals(EventType.INTERSTITIALAD.name())) {
            e = new IntertitialAdEvent();
        }else if (type.equals(EventType.CALLNATIVE.name())) {
            e = new CallNativeEvent();
        }


        return e != null ? e : new UndefineEvent();
    }

    /**
     * Returns true when the request code is one of the four handled here, and false so the caller
     * can pass other results on.
     */
    public  boolean handleActivityResult( WebDelegateImpl delegate , int requestCode, int resultCode,
                                          @Nullable Intent data) {
        // Only a non-OK result shows a toast here; a success sends nothing to the page.
        if (requestCode == 4132) {
            if (Activity.RESULT_OK != resultCode) {
                CommonToast.show("Failed to share");
            }
            return true;
        } else if (requestCode == 10002) {
            LogUtil.debug("kevin_web", "大拍摄器返回");
            // On success the four extras are packed as JSON with keys remote, loc, type and
            // videothumb. callJsWithArg quotes that text, so setCameraMatter receives it as one
            // string argument.
            if (resultCode == Activity.RESULT_OK) {
                String remote = data.getStringExtra("file_path");
                String local = data.getStringExtra("local_file_path");
                int type = data.getIntExtra("file_type", 0);
                String videoThumb = data.getStringExtra("file_video_thumb");
                LogUtil.info("kevin_web","视频地址："+remote);
                JSONObject object = new JSONObject();
                try {
                    object.put("remote", remote);
                    object.put("loc", local);
                    // type is stored as a string, so an int extra of 2 becomes "2", and a missing
                    // extra becomes "0".
                    object.put("type", type + "");
                    object.put("videothumb", videoThumb);
                    delegate.callJsWithArg("setCameraMatter", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON failure, like a non-OK result, sends an empty string so the page
                    // still hears back.
                    delegate.callJsWithArg("setCameraMatter", "");
                }
            }else{
                delegate.callJsWithArg("setCameraMatter", "");
            }
            return true;
        }else if (requestCode == 10001){
                LogUtil.debug("kevin_web","分享返回");
                if (resultCode == Activity.RESULT_OK) {
                    LogUtil.info("kevin_web", "成功分享");
                    // The page gets true or false as a quoted string, not as a boolean.
                    delegate.callJsWithArg("shareCallBack", "true");
                } else {
                    LogUtil.info("kevin_web", "成享失败");
                    delegate.callJsWithArg("shareCallBack", "false");
                }
                return true;
        }else if (requestCode == 10003) {
            // Only a successful result reaches audioRecordCallback, with five quoted string
            // arguments; any other result is dropped but still counted as handled.
            if (resultCode == Activity.RESULT_OK) {
                String local = data.getStringExtra("local_file_path");
                String url = data.getStringExtra("remote_url");
                int tagID = data.getIntExtra("tag_id", 0);
                int duration = data.getIntExtra("audio_duration", 0);
                int size = data.getIntExtra("audio_size", 0);
                delegate.callJs("audioRecordCallback", local, url, String.valueOf(tagID), String.valueOf(duration), String.valueOf(size));
            }
            return true;
        }
        return false;
    }
}
