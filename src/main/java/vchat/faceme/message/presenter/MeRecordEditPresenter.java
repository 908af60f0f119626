/*
 * Drives the record-edit screen by reading and changing the activity's public view fields
 * directly. setupVideo stores the clip's path and size and plays the clip into mVideoView.
 * handleClick maps the toolbar ids to a text style, a rotation, closing or sending. send draws the
 * text to a png, posts a SendGifEvent on the default EventBus and closes the screen. A view must
 * be attached before setupVideo or handleClick. release frees the player and detaches the view.
 */
package vchat.faceme.message.presenter;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import com.android.innoshortvideo.core.InnoAVSource.InnoAVMediaFile;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.brinotia.deercommon.basemvp.BasePresenter;
import com.kevin.core.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Collections;

import vchat.common.event.SendGifEvent;
import vchat.common.im.bean.GifMessageBean;
import vchat.common.im.messagehandle.MsgHandleFunc;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;
import vchat.faceme.message.view.activity.MeRecordEditActivity;

/**
 * Plays the recorded clip under the text being edited, switches the text style (plain, light,
 * across or down the clip), and sends the clip with its text as a "Me" gif.
 */
public class MeRecordEditPresenter extends BasePresenter<MeRecordEditActivity> {
    private InnoAVMediaFile player;
    private String videoPath;
    private float videoWidth;
    private float videoHeight;
    private boolean fromFind;

    public void setFromFind(boolean fromFind) {
        this.fromFind = fromFind;
    }

    public void setupVideo(String path, float width, float height) {
        videoPath = path;
        videoWidth = width;
        videoHeight = height;
        // With an empty path the player stays null; send returns at once and release skips the
        // player.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        player = new InnoAVMediaFile(InnoMediaTypeDef.SourceType.SRC_VIDEO);
        // The output is bound and playback starts only when init returns 0; any other result
        // leaves an unstarted player that release still frees.
        if (player.init(Collections.singletonList(new InnoAVMediaClipInfo(path))) == 0) {
            view.mVideoView.bindToImageProcessSource(player.getOutput());
            player.start();
        }
    }

    public void handleClick(View clicked) {
        int id = clicked.getId();
        if (id == R.id.me_record_edit_back || id == R.id.me_record_down) {
            view.finish();
        } else if (id == R.id.me_record_normal_view) {
            view.mEditView.setStyleMode(0);
        } else if (id == R.id.me_record_light_view) {
            view.mEditView.setStyleMode(4);
        } else if (id == R.id.me_record_hori_view) {
            view.mEditView.setRotation(0f);
        } else if (id == R.id.me_record_vert_view) {
            // -90 degrees turns the text to run down the clip instead of across it.
            view.mEditView.setRotation(-90f);
        } else if (id == R.id.me_record_edit_send) {
            send();
        }
    }

    /**
     * The text is drawn into a picture that goes with the clip; its place is kept as fractions
     * of the clip's box, so the receiver can lay it over a clip of any size.
     */
    private void send() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        String textImage;
        try {
            // The png name joins the clip path with the current time in milliseconds, so each send
            // gets a new name.
            textImage = MsgHandleFunc.saveViewAsPng(view.mEditView, videoPath + System.currentTimeMillis());
        } catch (IOException e) {
            LogUtil.error("me_record_edit", "text not drawn", e);
            CommonToast.show(view.getString(R.string.send_failed));
            return;
        }
        View box = view.mVideoView;
        SendGifEvent event = new SendGifEvent();
        event.setType(GifMessageBean.TYPE_ME_GIF);
        event.setMp4Path(videoPath);
        event.setThumbnail(videoPath);
        event.setTextBitmapFile(textImage);
        // The stored clip size wins; a size of zero or less falls back to the box on screen. For
        // example, videoWidth 0 and a box 720 wide give width 720.
        event.setWidth((int) (videoWidth > 0 ? videoWidth : box.getWidth()));
        event.setHeight((int) (videoHeight > 0 ? videoHeight : box.getHeight()));
        // The fractions are set only once the box has a size; otherwise x, y and weight keep the
        // event's defaults. For example, the edit view at x 180 in a box 720 wide gives x 0.25,
        // and an edit view 360 wide gives weight 0.5.
        if (box.getWidth() > 0 && box.getHeight() > 0) {
            event.setX(view.mEditView.getX() / box.getWidth());
            event.setY(view.mEditView.getY() / box.getHeight());
            event.setWeight((float) view.mEditView.getWidth() / box.getWidth());
        }
        EventBus.getDefault().post(event);
        // The result is set before finish so the calling screen receives RESULT_OK.
        view.setResult(Activity.RESULT_OK);
        view.finish();
    }

    public void onConfigurationChanged(Configuration configuration) {
        view.mContentView.requestLayout();
    }

    /**
     * Lifts the tool bar above the keyboard while it is shown.
     */
    public void onKeyboardStateChanged(boolean shown, int keyboardHeight) {
        // A negative offset moves the bar up by the keyboard height, and hiding the keyboard puts
        // it back at 0.
        view.mToolBarView.setTranslationY(shown ? -keyboardHeight : 0f);
    }

    public void release() {
        if (player != null) {
            player.release();
            // Clearing the field makes a second release skip the player.
            player = null;
        }
        detachView();
    }
}
