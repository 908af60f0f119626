/*
 * Reuses the chat camera for the clip of a "Me" gif. The effects gallery is hidden, a photo is
 * refused and resets the button, and a finished video goes to the edit screen with the caption and
 * the fromFind flag from the arguments. When that editor's result comes back OK to this fragment,
 * the hosting activity closes; any other result leaves the camera open for another try.
 */
package vchat.faceme.message.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;

import vchat.common.im.bean.MessageMediaContent;
import vchat.faceme.message.R;

/**
 * Records the short clip of a "Me" gif (hold the button), then opens the editor that puts text on
 * it. The editor's result closes this screen too.
 */
public class MeRecordFragment extends RecordFragment {
    /**
     * The caption the edit screen puts on the clip.
     */
    static final String KEY_TEXT = "me_txt";
    static final String KEY_FROM_FIND = "me_is_from_find";
    /**
     * Request code of the edit screen, matched again in onActivityResult.
     */
    static final int REQUEST_EDIT = 10003;

    public static MeRecordFragment newInstance(int from, boolean firstStart, String text, boolean fromFind) {
        MeRecordFragment fragment = new MeRecordFragment();
        // No conversation user name is stored, since the clip is not sent to a chat from here.
        Bundle args = arguments(null, from, firstStart);
        args.putString(KEY_TEXT, text);
        args.putBoolean(KEY_FROM_FIND, fromFind);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.record_effects).setVisibility(View.GONE);
    }

    @Override
    protected void onMediaReady(MessageMediaContent content) {
        // A tap yields a photo, which this screen does not use: the button resets and nothing is
        // sent, because the base class's event is never posted.
        if (content.getMediaType() != MessageMediaContent.MEDIA_TYPE_VEDIO) {
            cameraButton.reset();
            return;
        }
        // The extras use the same key strings as KEY_TEXT and KEY_FROM_FIND.
        ARouter.getInstance().build("/message/record_me_edit_fragment")
                .withString("video_path", content.getMediaPath())
                .withString("me_txt", requireArguments().getString(KEY_TEXT))
                .withBoolean("me_is_from_find", requireArguments().getBoolean(KEY_FROM_FIND))
                .navigation(requireActivity(), REQUEST_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            requireActivity().finish();
        }
    }
}
