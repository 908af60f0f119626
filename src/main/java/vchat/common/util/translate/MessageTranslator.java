/*
 * Translates chat messages with a synchronous REST call run through RxTools2Kt.subscribe, stores
 * each result in the message's extra data and notifies registered callbacks. Both public entry
 * points lead into translateAsync, whose execute step calls requestTranslation and whose onSuccess
 * or onError step clears the in-flight record and notifies. Two shared sets carry state across
 * calls: listeners, which each request with a non-null listener adds to and only removeListener
 * shrinks, and inFlight, which suppresses a repeat request for ids already being translated.
 * Callbacks are chosen by IMsgTranslate.matches, not by which call registered them.
 */
package vchat.common.util.translate;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.MessageTranslateResult;
import vchat.common.greendao.im.MessageExtra;
import vchat.common.im.RongyunUtily;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

public class MessageTranslator implements ISingleTask {

    /**
     * Arrays compare by identity here, so add and remove need the same array instance; content
     * comparison happens only in isPending.
     */
    private Set<int[]> inFlight = new CopyOnWriteArraySet<>();
    private static final class HOLDER {
        private static final MessageTranslator instance = new MessageTranslator();
    }

    private Set<IMsgTranslate> listeners = new CopyOnWriteArraySet<>();

    /**
     * 单条留言翻译接口
     * @param id 消息id
     * @param text 需要翻译的原文
     * @param lang 目标语言
     * @param listener 翻译回调接口
     */
    public void translate(int id, String text, String lang, IMsgTranslate listener){
        translateAsync(new int[]{id}, new String[]{text}, lang, listener);
    }


    /**
     * 批量留言翻译接口
     * @param ids 消息id数组
     * @param texts 需要翻译的原文数组
     * @param lang 目标语言
     * @param listener 翻译回调接口
     */
    public void translateBatch(int[] ids, String[] texts, String lang, IMsgTranslate listener){
        translateAsync(ids, texts, lang, listener);
    }

    /**
     * Synchronized so the pending check, the in-flight add and the blocking request run one caller
     * at a time. Returns null when an overlapping request is already in flight; its listener is
     * still registered and is notified when that earlier request finishes, if it matches.
     */
    private synchronized String[] requestTranslation(int[] ids, String[] msgs, String targetLang, IMsgTranslate listener) {
        if (listener != null) {
            listener.setIds(ids);
            addListener(listener);
        }
        if (isPending(ids)) {
            return null;
        }
        addInFlight(ids, msgs);
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche.message/messageApi/translate");
        builder.addParam("translate_to", targetLang);
        builder.addParam("text_list", msgs);
        MessageTranslateResult data = builder.buildSync(MessageTranslateResult.class).execute();
        // The response list must hold at least ids.length entries, aligned by index with ids,
        // since each translation is written to the message at the same position.
        String[] translates = data.getTranslateList();
        for (int i = 0; i < ids.length; i++) {
            MessageExtra translateMessageExtra = new MessageExtra(1, "");
            translateMessageExtra.setTranslateContent(translates[i]);
            // Status 1 marks a saved translation; markFailed writes status 2 instead.
            translateMessageExtra.setTranslateStatus(1);
            String extraInfo = GsonUtil.toJson(translateMessageExtra);
            RongyunUtily.getInstance().setMessageExtra(ids[i], extraInfo);
        }
        return translates;
    }

    private void addListener(IMsgTranslate listener) {
        if (listeners != null){
            listeners.add(listener);
        }
    }

    public void removeListener(IMsgTranslate listener){
        if (listeners != null){
            listeners.remove(listener);
        }
    }

    private void notifyTranslated(int[] ids, String[] texts){
        if (listeners != null){
            for (IMsgTranslate listener : listeners){
                if (listener.matches(ids)) {
                    listener.onTranslatedList(ids, texts);
                }
            }
        }
    }

    private void notifyError(int[] ids, String error){
        if (listeners != null){
            for (IMsgTranslate listener : listeners){
                if (listener.matches(ids)) {
                    listener.onTranslated(ids, error);
                }
            }
        }
    }

    private void translateAsync(final int[] ids, final String[] msgs, final String targetLang, final IMsgTranslate listener){
        RxTools2Kt.subscribe(new IExec<String[]>() {
            @Override
            public String[] execute() throws Exception {
                return requestTranslation(ids, msgs, targetLang, listener);
            }

            @Override
            public void onSuccess(String[] translates) {
                LogUtil.log("morgan_translate", "保存翻译成功");
                // Null means requestTranslation skipped a duplicate; the in-flight entry then
                // belongs to the earlier request and is left in place.
                if (translates != null){
                    removeInFlight(ids);
                    notifyTranslated(ids, translates);
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                LogUtil.log("morgan_translate", "保存翻译出错：" + e.getMessage());
                // Clears the entry before notifying so a callback can retry the same ids without
                // being treated as pending; the failure status is written afterwards in a separate
                // task.
                removeInFlight(ids);
                notifyError(ids, e.getMessage());
                markFailed(ids);
            }
        }, MessageTranslator.class);


    }

    public static final MessageTranslator getInstance(){
        return HOLDER.instance;
    }

    private void addInFlight(final int[] ids, final String[] msgs){
        inFlight.add(ids);
    }

    private void removeInFlight(final int[] ids){
        inFlight.remove(ids);
    }

    /**
     * Same rule as IMsgTranslate.matches with ids2 as the pattern: a single id matches any array
     * containing it, several ids need the same length and order, and an empty ids2 never matches.
     */
    private boolean idsMatch(int[] ids1, int[] ids2){
        if (ids2.length == 1){
            for (int i = 0; i < ids1.length; i++) {
                if (ids2[0] == ids1[i]) return true;
            }
        } else if (ids2.length > 1){
            if (ids2.length == ids1.length) {
                for (int i = 0; i < ids2.length; i++) {
                    if (ids2[i] != ids1[i]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A single-id request counts as pending while any in-flight batch contains that id, e.g. 7
     * while [3,7] is running; a batch is pending only while an identical batch runs.
     */
    private boolean isPending(final int[] ids){
        Iterator<int[]> iterator = inFlight.iterator();
        while (iterator.hasNext()){
            if (idsMatch(iterator.next(),ids)) return true;
        }
        return false;
    }

    private void markFailed(final int[] ids) {
        RxTools2Kt.subscribe(new IExec<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                for (int i = 0; i < ids.length; i++) {
                    MessageExtra translateMessageExtra = new MessageExtra(1, "");
                    translateMessageExtra.setTranslateStatus(2);
                    String extraInfo = GsonUtil.toJson(translateMessageExtra);
                    RongyunUtily.getInstance().setMessageExtra(ids[i], extraInfo);
                }
                return true;
            }

            // Both callbacks are empty, so a failed status write is not reported.
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onError(@NotNull LocaleException e) {
            }
        }, MessageTranslator.class);
    }
}
