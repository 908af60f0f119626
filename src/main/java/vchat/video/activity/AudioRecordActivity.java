/*
 * createIntent puts the contact in the intent, and initView reads it back. A contact turns on
 * countdown mode and a missing one leaves it off. When the container already holds an
 * AudioRecordFragment, as after recreation, that fragment is reused instead of a second one being
 * added.
 */
package vchat.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.brinotia.deercommon.base.BaseActivity;

import vchat.common.greendao.user.UserBase;
import vchat.video.R;
import vchat.video.view.AudioRecordFragment;

/**
 * Leaves a recorded message for the one who did not answer ("contact_bean"): hosts
 * AudioRecordFragment, counting down before it records.
 */
@Route(path = "/video/Record")
public class AudioRecordActivity extends BaseActivity {

    public static Intent createIntent(Context context, UserBase contact) {
        Intent intent = new Intent(context, AudioRecordActivity.class);
        intent.putExtra("contact_bean", contact);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_audio_record_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        UserBase contact = getIntent().getParcelableExtra("contact_bean");
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        // The fragment manager restores the fragment into the container itself; adding a new one
        // as well would stack two recorders, so only the mode is set again.
        if (restored instanceof AudioRecordFragment) {
            ((AudioRecordFragment) restored).setCountdownMode(contact != null);
            return;
        }
        AudioRecordFragment fragment = AudioRecordFragment.newInstance(contact);
        fragment.setCountdownMode(contact != null);
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, fragment).commit();
    }
}
