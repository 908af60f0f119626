/*
 * Supplies the emoji panel with items and enables or disables it from the edit box's input state.
 * loadEmojis starts a background read of emojis.json from the assets, then shows the items
 * ConversationProvider already holds. When the asset read finishes, its list is shown too, so the
 * view can receive two lists in a row. setView registers with EventBus and detachView unregisters,
 * so the two calls must come in pairs.
 */
package vchat.faceme.message.presenter;

import android.content.res.AssetManager;

import com.kevin.core.app.KlCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.event.ConversationEditTextEvent;
import vchat.common.mvp.ExecPresenter;
import vchat.faceme.message.provider.messageprovider.ConversationProvider;

public class EmotionEmojiPresenter extends EmotionEmojiContract.Presenter {

    /**
     * The file is read line by line into one string, so line breaks are dropped. The string is
     * parsed as an object, and each string in its "emojis" array becomes a TYPE_EMOJI item. A
     * missing key or invalid JSON throws to the caller. The stream is closed in finally, and
     * errors from close are ignored.
     */
    private List<EmotionEmojiContract.Item> readEmojisFromAssets() throws IOException, JSONException {
        //含有表情的json文件位于/assets/emojis.json
        List<EmotionEmojiContract.Item> emojiLists = new ArrayList<>();
        AssetManager assets = KlCore.getContext().getAssets();
        InputStream is = null;
        try {
            is = assets.open("emojis.json");
            BufferedReader bf = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }

            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            JSONArray emojisArray = jsonObject.getJSONArray("emojis");
            for (int i = 0; i < emojisArray.length(); i++) {
                emojiLists.add(new EmotionEmojiContract.Item(EmotionEmojiContract.Item.TYPE_EMOJI,
                        emojisArray.getString(i)));
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
        }
        return emojiLists;
    }

    private void loadEmojisAsync() {
        // The asset read runs off the main thread, and the result is dropped if the view has
        // detached by then.
        exec(new ExecPresenter.Exec<List<EmotionEmojiContract.Item>>(false) {
            @Override
            public void onResult(List<EmotionEmojiContract.Item> emojisArray) {
                if (view != null) {
                    view.showEmojis(emojisArray);
                }
            }

            @Override
            public List<EmotionEmojiContract.Item> compute() throws Exception {
                return readEmojisFromAssets();
            }
        });
    }

    @Override
    public void loadEmojis() {
        loadEmojisAsync();

        // The provider's items are shown right away, without waiting for the asset read started
        // just above.
        if (view != null) {
            view.showEmojis(ConversationProvider.getInstance().getEmojiItems());
        }
    }

    @Override
    public void setView(EmotionEmojiContract.View view) {
        super.setView(view);
        // Registering after super.setView means the view is set before any event can arrive.
        // EventBus throws if the same subscriber registers twice, so setView must not be called
        // again without detachView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConversationEditTextEvent event) {
        if (view != null) {
            // An input state of 0 disables emoji entry, and any other value enables it.
            view.setEmojiEnabled(event.getInputState() != 0);
        }
    }

}
