/*
 * Builds group avatars by drawing up to several member pictures into one grid bitmap.
 * showGroupAvatar uses the group's own icon if it has one. Otherwise it collects the member avatar
 * URLs and passes them to showAvatarGrid, which gives them to a fresh Temp. Temp loads and
 * combines the pictures on a background pool, then sets the drawable on the view in its result
 * callback. combineGroupAvatar does the same work but blocks the calling thread and returns the
 * bitmap. Both load member images one at a time and wait on a lock until each image callback has
 * stored its bitmap.
 */
package vchat.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.blankj.utilcode.util.SizeUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImage;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.BuildTypeUtil;
import com.kevin.core.utils.ThreadChecker;

import java.util.ArrayList;
import java.util.List;

import vchat.common.R;
import vchat.common.analytics.Analytics;
import vchat.common.img.ImageViewAware;
import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;
import vchat.common.widget.combinebitmap.CombineBitmap;
import vchat.common.widget.combinebitmap.CombineBitmapLayoutManager;

public class AvatarGenerator {

    /**
     * A non-empty icon URL wins. If the member list is null, nothing is shown.
     */
    public synchronized static void showGroupAvatar(final Context context, final FaceImageView iv, final GroupChatInfo groupChatInfo) {
        if (!TextUtils.isEmpty(groupChatInfo.getIcon())) {
            iv.load(groupChatInfo.getIcon());
        } else if (groupChatInfo.getMembers() != null) {
            if (groupChatInfo.getMembers().size() > 0) {
                String[] avatars = new String[groupChatInfo.getMembers().size()];
                int i = 0;
                // Members are iterated as Object and cast, so every element must be a
                // GroupChatMember. Null or empty avatars are kept in the array here and filtered
                // later in Temp.
                for (Object member : groupChatInfo.getMembers()) {
                    avatars[i] = ((GroupChatMember) member).getAvatar();
                    i++;
                }
                showAvatarGrid(context, iv, avatars);
            } else {
                // An empty member list throws in non-release builds only. A release build leaves
                // the view unchanged.
                if (!BuildTypeUtil.isRelease()) {
                    throw new RuntimeException("群成员列表为空,群id是：" + groupChatInfo.getGroupId());
                }
            }
        }
    }

    public synchronized static void showAvatarGrid(final Context context, FaceImageView iv, String[] avatars) {
        // Each call gets its own Temp, and so its own lock and avatar array.
        new Temp(new ImageViewAware(iv), avatars).load();
    }

    /**
     * Carries one load request (the target view and the avatar URLs) into the background task
     * started by load.
     */
    static class Temp {

        public ImageViewAware target;
        public String[] avatars;
        /**
         * Shared by the worker thread and the image callbacks to hand off each loaded bitmap.
         */
        public final Object lock = new Object();

        public Temp(ImageViewAware target, String[] avatars) {
            this.target = target;
            this.avatars = avatars;
        }

        public void load() {
            RxTools.executeOnDefaultPool(new RxTools.IRxNewThreadWithError<Drawable>() {

                @Override
                public Drawable doInBackground(Object o) {
                    // A null array yields a null drawable, which onResult ignores.
                    if (avatars != null) {
                        StringBuilder sb = new StringBuilder();
                        ArrayList<String> avatarUrls = new ArrayList<>();
                        for (String avatar : avatars) {
                            if (!TextUtils.isEmpty(avatar)) {
                                sb.append("#").append(avatar);
                                avatarUrls.add(avatar);
                            }
                            // Only the first four non-empty URLs are used. The size check runs
                            // after the add, so the loop stops once four are kept. Example: ["a",
                            // "", "b"] keeps [a, b] and gives the cache key "#a#b".
                            if (avatarUrls.size() == 4) {
                                break;
                            }
                        }
                        CombineBitmap.Builder builder = CombineBitmap.builder();
                        builder.setLayoutManager(new CombineBitmapLayoutManager());
                        builder.setSize(44);
                        builder.setGap(1.0F);
                        builder.setGapColor(Color.parseColor("#222222"));
                        builder.setCacheKey(sb.toString());
                        // The cache lookup below relies on the key and settings set above, so the
                        // same ordered URLs reuse one combined bitmap.
                        builder.prepare();
                        try {
                            Drawable drawable;
                            Bitmap bitmap = builder.getCachedBitmap();
                            if (bitmap != null) {
                                drawable = new BitmapDrawable(KlCore.getContext().getResources(), bitmap);
                            } else {
                                List<Bitmap> bitmaps = new ArrayList<>();
                                // load the avatars one after another, waiting for each callback
                                for (final String avatarUrl : avatarUrls) {
                                    // The lock is held across both the load call and wait. wait
                                    // releases the lock, so a callback running on another thread
                                    // can only enter its synchronized block and notify after this
                                    // thread is waiting.
                                    synchronized (lock) {
                                        FaceImage.loadResized(avatarUrl, 50, 50, bitmap1 -> {
                                            // A failed load is replaced by default_avatar. This
                                            // keeps one bitmap per URL, in request order.
                                            bitmaps.add(bitmap1 != null ? bitmap1 : ImageUtil.drawableToBitmap(KlCore.getContext().getResources().getDrawable(R.drawable.default_avatar)));
                                            synchronized (lock){
                                                lock.notifyAll();
                                            }
                                        });
                                        try {
                                            // An interrupt is only printed, and the loop moves on
                                            // to the next URL.
                                            lock.wait();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                builder.setBitmaps(bitmaps.toArray(new Bitmap[bitmaps.size()]));
                                bitmap = builder.build();
                                drawable = new BitmapDrawable(KlCore.getContext().getResources(), bitmap);
                            }
                            return drawable;
                        } catch (Exception e) {
                            Analytics.getInstance().reportThrowable(e);
                            return KlCore.getContext().getResources().getDrawable(R.drawable.default_avatar);
                        }
                    }
                    return null;
                }

                @Override
                public void onResult(Drawable o) {
                    if (o != null) {
                        target.setImageDrawable(o);
                    }
                }

                @Override
                public void handleError(Throwable throwable) {
                }
            });
        }
    }

    public static Bitmap combineGroupAvatar(GroupChatInfo<?> groupChatInfo) {
        // Blocks while images load one by one, so it must not run on the main thread.
        ThreadChecker.checkNotMainThread();
        // A null group, a null member list or an empty member list throws.
        if (groupChatInfo == null || groupChatInfo.getMembers() == null || groupChatInfo.getMembers().isEmpty()) {
            throw new RuntimeException("invalid group");
        }

        List<String> avatarUrls = new ArrayList<>();
        for (GroupChatMember member : groupChatInfo.getMembers()) {
            // Uses thumbnail avatars for every member, with no empty-URL filter and no limit of
            // four.
            avatarUrls.add(member.getThumbnailAvatar());
        }
        final Object lock = new Object();
        List<Bitmap> bitmaps = new ArrayList<>();
        // load the avatars one after another, waiting for each callback
        for (final String avatarUrl : avatarUrls) {
            synchronized (lock){
                FaceImage.loadResized(avatarUrl, 50, 50, bitmap -> {
                    bitmaps.add(bitmap != null ? bitmap : ImageUtil.drawableToBitmap(KlCore.getContext().getResources().getDrawable(R.drawable.default_avatar)));
                    synchronized (lock){
                        lock.notifyAll();
                    }
                });
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Bitmap[] bitmapArray = bitmaps.toArray(new Bitmap[bitmaps.size()]);
        // The grid is 44 dp square with a 1 dp border between tiles.
        int size = SizeUtils.dp2px(44);
        int borderWidth = SizeUtils.dp2px(1);
        Bitmap combined = new CombineBitmapLayoutManager().combineBitmap(size, size, borderWidth, -14540254, bitmapArray);
        // The source bitmaps, including default-avatar fallbacks, are recycled after combining, so
        // the caller receives only the combined bitmap.
        for (Bitmap bitmap : bitmapArray) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return combined;
    }

}
