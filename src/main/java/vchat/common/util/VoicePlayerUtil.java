/*
 * A process-wide singleton that plays one audio clip at a time through a single MediaPlayer, from
 * a file, looped from a file, or from the app's assets. playFile and playLoop release the current
 * player and build a new one, while playAsset reuses it when it is idle. release sets the player
 * to null, and the next play call creates a fresh one. Preparation runs synchronously on the
 * calling thread, and the failures caught here are only printed.
 */
package vchat.common.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.File;
import java.io.IOException;

public class VoicePlayerUtil {
    private static VoicePlayerUtil instance;
    private MediaPlayer mediaPlayer;
    private String currentPath;

    private VoicePlayerUtil() {
    }

    /**
     * Creation is synchronized on the class, so concurrent first calls get the same instance.
     */
    public static VoicePlayerUtil getInstance() {
        synchronized (VoicePlayerUtil.class) {
            if (instance == null) {
                instance = new VoicePlayerUtil();
            }
            return instance;
        }
    }

    public void playFile(File file, MediaPlayer.OnCompletionListener completionListener) {
        try {
            // The previous player is stopped and released first, so only one clip plays and its
            // native resources are freed.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // The path is recorded before preparing, so it names the requested file even if
            // preparing or starting then fails.
            currentPath = file.getPath();
            mediaPlayer.setDataSource(file.getPath());
            if (completionListener != null) {
                mediaPlayer.setOnCompletionListener(completionListener);
            }
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loop 播放音频
     */
    public void playLoop(File file) {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
            // Unlike playFile, this leaves currentPath unchanged and sets no completion listener;
            // a looping player does not reach completion.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * 获得当前播放的位置
     */
    public int getCurrentPosition() {
        // Both getters return 0 when there is no player, such as after release.
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * 获得声音的播放时长
     */
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * 释放mediaPlayer
     */
    public void release() {
        // Stops the player before releasing it; the field is then null, so the getters return 0
        // and the next play call creates a new player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;

    }

    public void stop() {
        try {
            // Keeps the player and its data source, unlike release.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void playAsset(Context context, String path) {
        try {
            //assets文件夹下的文件描述符
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd(path);
            //mediaPlayer对象
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // A playing player is released and replaced; an idle one is reset and reused.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                // 已释放的播放器不能再 reset，重新创建
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            //设置声音文件
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaPlayer.setDataSource(fileDescriptor);
            } else {
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
            }
            // The descriptor is closed once the data source is set, before prepare.
            fileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
