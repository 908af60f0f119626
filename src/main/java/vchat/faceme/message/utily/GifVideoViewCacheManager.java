/*
 * Keeps a static registry of GifVideoView instances so they can all be reset together. Because it
 * is a set, registering a view twice keeps one entry, and releaseAll resets every view before
 * emptying the registry.
 */
package vchat.faceme.message.utily;

import com.kevin.core.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;

import vchat.faceme.message.widget.GifVideoView;

public class GifVideoViewCacheManager {
    static Set<GifVideoView> views = new HashSet<>();

    public static void register(GifVideoView videoView) {
        views.add(videoView);
        LogUtil.debug("jane_videomanager", "videoCount:" + views.size());
    }

    private static void clear() {
        views.clear();
    }

    public static void releaseAll() {
        for (GifVideoView view : views) {
            LogUtil.debug("jane_videomanager", "释放七牛播放器");
            view.resetState();
        }
        clear();
    }
}
