/*
 * Plays the raw push sound once as a short-lived service. onCreate starts playback right away at
 * the device's current music volume, and 500 ms after playback starts the service asks itself to
 * stop, which leads to onDestroy releasing the player. All playback goes through one MediaPlayer
 * field that ensurePlayer creates on demand and stopRing clears, so the next use gets a fresh
 * player. The service cannot be bound.
 */
package vchat.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import vchat.common.R;

public class PlayerService extends Service {

    MediaPlayer mediaPlayer;
    Context context;

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public synchronized void ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }


    public void stopRing() {
        ensurePlayer();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        // The cast to float comes before the division so the ratio keeps its fraction: a music
        // volume of 5 out of 15 gives about 0.33 instead of integer 0.
        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        playRing(this, R.raw.push, volume);
    }


    @Override
    public void onDestroy() {
        stopRing();
        super.onDestroy();
    }

    public void playRing(final Context ctx, int rawResId,float volume) {
        Log.e("qchat","ring");
        ensurePlayer();

        // A player that is already playing is left alone, so a second call during playback neither
        // restarts nor changes the sound.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            Uri uri = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + rawResId);

            try {
                mediaPlayer.setDataSource(ctx, uri);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setVolume(volume,volume);
                // The stop is scheduled only after start succeeds. The handler runs on the main
                // looper, and stopping the service ends in onDestroy, which calls stopRing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ctx, PlayerService.class);
                        ctx.stopService(intent);
                    }
                },500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
