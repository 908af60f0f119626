/*
 * Stores stickers the current user sends or favourites in that user's database and announces each
 * change on the default EventBus. addStickerHistory builds a history row stamped with the current
 * time. It updates or inserts that row after a lookup on the media url column. When an insert
 * takes the table past 32 rows, it selects the oldest surplus rows by send time, and every media
 * url touched is posted in one StickerHistoryChangeEvent. addFavorite saves a favourite row and
 * posts its name, while the emoji methods only wrap text or a key code into events for
 * subscribers.
 */
package vchat.faceme.message.provider.emotion;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kevin.core.utils.LogUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

import vchat.common.StickerDbHistoryDao;
import vchat.common.event.AddEmojiEvent;
import vchat.common.event.EmojiKeyEvent;
import vchat.common.event.StickerFavoriteChangeEvent;
import vchat.common.event.StickerHistoryChangeEvent;
import vchat.common.greendao.DbManager;
import vchat.common.greendao.emotion.StickerDbFavorite;
import vchat.common.greendao.emotion.StickerDbHistory;
import vchat.common.provider.emotion.IEmotionProvider;

@Route(path = "/message/model/sticker")
public class EmotionProviderImp implements EmotionInternalProviderImp {

    /**
     * No setup is needed, because each method fetches DbManager.getCurrentUserInstance() on every
     * call, so results follow whichever user is current at call time.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void addStickerHistory(IEmotionProvider.StickerNativeItem item) {
        LogUtil.log("sticker_log", "" + item);
        // Throws unless at least one of image url or name is non-empty; an item carrying only one
        // of the two is accepted.
        if (TextUtils.isEmpty(item.getImageUrl()) && TextUtils.isEmpty(item.getName())) {
            throw new RuntimeException("thum,sticker 至少得有一个");
        }
        // Gathers every media url whose history row changes, so one event can report them all; the
        // set drops duplicates, so a url met twice is reported once.
        Set<String> strings = new HashSet<>();
        StickerDbHistory stickerDbHistoryI = new StickerDbHistory(item.getId(), item.getName(), item.getType(), item.getWidth(), item.getHeight(), item.getImageUrl(), item.getTag(), System.currentTimeMillis());
        strings.add(stickerDbHistoryI.getMediaUrl());
        DbManager dbManager = DbManager.getCurrentUserInstance();
        QueryBuilder<StickerDbHistory> builder;

        StickerDbHistory stickerDbHistory = null;
        try {
            builder = dbManager.queryBuilder(StickerDbHistory.class);
            // The lookup compares the MediaUrl column with item.getName(). unique() returns null
            // when no row matches and throws when more than one row matches, which lands in the
            // catch below.
            builder.where(StickerDbHistoryDao.Properties.MediaUrl.eq(item.getName()));
            stickerDbHistory = (StickerDbHistory) builder.unique();
        } catch (Exception e) {
            String dbName = dbManager.getDbName();
            String path = dbManager.getWritableDb().getPath();
            int oldv = dbManager.getWritableDb().getVersion();
            throw new RuntimeException("dbName=" + dbName + ",path=" + path + ",oldv=" + oldv + ",newv=" + 4);
        }

        // An existing row is updated in place, which refreshes its send time but leaves the row
        // count unchanged, so no trimming is needed on this branch.
        if (stickerDbHistory != null) {
            dbManager.getDaoSession().getStickerDbHistoryDao().update(stickerDbHistoryI);
        } else {
            dbManager.getDaoSession().getStickerDbHistoryDao().insertOrReplace(stickerDbHistoryI);
            // The count is read after the insert, so it includes the new row. For example, 33 rows
            // give a surplus of 1, so the single oldest row by SendTime is selected.
            long historyCount = getHistoryCount();
            long maxCount = 32;
            if (historyCount > maxCount) {
                long count = historyCount - maxCount;
                builder = dbManager.queryBuilder(StickerDbHistory.class);
                builder.orderAsc(StickerDbHistoryDao.Properties.SendTime);
                builder.limit((int) count);
                // forCurrentThread() binds the built query to the calling thread, since greenDAO
                // query objects are per thread.
                List<StickerDbHistory> stickerDbHistories = builder.build().forCurrentThread().list();

                for (StickerDbHistory stickerDbHistory1 : stickerDbHistories) {
                    strings.add(stickerDbHistory1.getMediaUrl());
                }

                dbManager.saveAll(stickerDbHistories);
            }
        }

        // The set always holds at least the new item's url, so this event is posted on every call
        // that gets this far.
        if (!strings.isEmpty()) {
            EventBus.getDefault().post(new StickerHistoryChangeEvent(strings));
        }
    }

    @Override
    public void addFavorite(IEmotionProvider.StickerNativeItem item) {
        if (TextUtils.isEmpty(item.getImageUrl()) && TextUtils.isEmpty(item.getName())) {
            throw new RuntimeException("thum,sticker 至少得有一个");
        }
        StickerDbFavorite stickerDbFavorite = new StickerDbFavorite(item.getId(), item.getName(), item.getType(), item.getWidth(), item.getHeight(), item.getImageUrl(), item.getTag(), System.currentTimeMillis());
        // Written to the current user's database; the event carries only the item's name, not its
        // image url.
        DbManager.getCurrentUserInstance().save(stickerDbFavorite);
        EventBus.getDefault().post(new StickerFavoriteChangeEvent(item.getName()));
    }

    @Override
    public long getFavoriteCount() {
        // Runs a count query over the whole favourite table on each call.
        return DbManager.getCurrentUserInstance().queryBuilder(StickerDbFavorite.class).count();
    }

    /**
     * Not part of the interface; addStickerHistory uses it after an insert to decide whether to
     * trim.
     */
    public long getHistoryCount() {
        return DbManager.getCurrentUserInstance().queryBuilder(StickerDbHistory.class).count();
    }

    /**
     * Only posts the event; the text reaches whichever subscriber listens for AddEmojiEvent.
     */
    @Override
    public void sendAddEmojiEvent(CharSequence text) {
        AddEmojiEvent addEmojiEvent = new AddEmojiEvent(text);
        EventBus.getDefault().post(addEmojiEvent);
    }

    @Override
    public void sendEmojiKeyEvent(int keycode) {

        EmojiKeyEvent addEmojiEvent = new EmojiKeyEvent();
        addEmojiEvent.setKeyCode(keycode);
        EventBus.getDefault().post(addEmojiEvent);
    }
}
