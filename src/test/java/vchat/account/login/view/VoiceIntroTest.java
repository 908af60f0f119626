/*
 * Walks a voice intro from the chat tag list through recording to upload. Recording time passes by
 * idling the main looper through idle(), so durations are simulated seconds, and the test writes
 * the recorded file itself through a private field it reads by reflection. The record screen
 * returns the tag id, duration, size and upload address, and the tag screen passes that result on
 * to whoever opened it.
 */
package vchat.account.login.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import vchat.account.R;
import vchat.faceme.Screens;
import vchat.common.manager.ShadowNumericAddresses;
import vchat.faceme.TestBackend;

/** A voice intro: a chat tag picked, 5 to 60 s recorded, listened to, uploaded, and its address handed back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowNumericAddresses.class)
public class VoiceIntroTest {

    /**
     * Advances the main looper by the given seconds, running the record screen's timers as if that
     * much time had passed.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aTagIsPickedAndTheRecordedIntroIsUploadedAndHandedBack() throws Exception {
        Application app = AccountFlow.start();
        AccountFlow.newUser("voice-1");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ARouter.getInstance().build("/account/login/chatting_tag").navigation();
        ChattingTagActivity tags = AccountFlow.open(ChattingTagActivity.class, AccountFlow.next());
        RecyclerView list = tags.findViewById(R.id.recycler_view);
        // Measuring and laying out makes the RecyclerView create its rows, which getChildAt reads
        // below.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
        assertEquals("Chat", ((TextView) list.getChildAt(0).findViewById(R.id.tv_tag)).getText().toString());
        Screens.show(tags, "account_chatting_tag");
        // Tapping the first tag starts the record screen for a result, read from the shadow's list
        // of for-result starts.
        AccountFlow.tap(list.getChildAt(0));

        Intent recordIntent = shadowOf(tags).getNextStartedActivityForResult().intent;
        VoiceRecordActivity record = AccountFlow.open(VoiceRecordActivity.class, recordIntent);
        Screens.show(record, "account_voice_record");
        TextView example = record.findViewById(R.id.tv_content);
        assertEquals("Hi, I like long walks and good music.", example.getText().toString());
        // Refresh changes the example text; the second tap brings the first example back.
        AccountFlow.tap(record.findViewById(R.id.refresh));
        assertEquals("Ask me about my favourite films.", example.getText().toString());
        AccountFlow.tap(record.findViewById(R.id.refresh));
        assertEquals("Hi, I like long walks and good music.", example.getText().toString());

        // under 5 s: thrown away
        AccountFlow.tap(record.findViewById(R.id.iv_record));
        // Three seconds is under the 5 s minimum, so the next tap stops recording with the
        // too-short toast and keeps the complete button hidden.
        idle(3);
        AccountFlow.tap(record.findViewById(R.id.iv_record));
        assertEquals(record.getString(R.string.time_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, record.findViewById(R.id.tv_complete).getVisibility());

        AccountFlow.tap(record.findViewById(R.id.iv_record));
        // Seven seconds is within 5 to 60 s; the seconds label counts the idled time as "7s".
        idle(7);
        assertEquals("7s", ((TextView) record.findViewById(R.id.tv_second)).getText().toString());
        AccountFlow.tap(record.findViewById(R.id.iv_record));
        assertEquals(View.VISIBLE, record.findViewById(R.id.tv_complete).getVisibility());
        // the recorder writes nothing under Robolectric: the file gets the bytes a microphone would give
        Field path = VoiceRecordActivity.class.getDeclaredField("recordedFilePath");
        path.setAccessible(true);
        File recorded = new File((String) path.get(record));
        byte[] voice = "seven seconds of voice".getBytes(StandardCharsets.UTF_8);
        // These 22 bytes let the returned size and the uploaded content be checked exactly.
        Files.write(recorded.toPath(), voice);

        // Complete uploads the file, and the screen finishes only when the upload answers, hence
        // waiting on isFinishing.
        AccountFlow.tap(record.findViewById(R.id.tv_complete));
        TestBackend.waitFor(record::isFinishing);
        ShadowActivity result = shadowOf(record);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getResultIntent();
        // Tag id 1 belongs to the first tag, "Chat", picked above.
        assertEquals(1, data.getIntExtra("tag_id", 0));
        assertEquals(7, data.getIntExtra("audio_duration", 0));
        // The size is the byte count written, 22.
        assertEquals(voice.length, data.getIntExtra("audio_size", 0));
        // Reading the returned address back must give the same bytes, proving the upload stored
        // the file.
        try (InputStream in = new URL(data.getStringExtra("remote_url")).openStream()) {
            assertArrayEquals(voice, in.readAllBytes());
        }

        // the tag screen hands the result on to whoever opened it
        shadowOf(tags).receiveResult(recordIntent, Activity.RESULT_OK, data);
        assertTrue(tags.isFinishing());
        assertEquals(data.getStringExtra("remote_url"), shadowOf(tags).getResultIntent().getStringExtra("remote_url"));
    }
}
