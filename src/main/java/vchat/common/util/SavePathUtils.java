/*
 * Builds the external-storage locations where the app writes message media, crops, logs and cached
 * web resources, all under rootPath. File paths for downloaded content come from the MD5 of the
 * source URL, spread over three levels of two-character subdirectories, which buildPath creates on
 * disk before returning the path.
 */
package vchat.common.util;

import android.os.Environment;
import android.text.TextUtils;

import com.kevin.core.utils.BuildTypeUtil;

import io.rong.imlib.MD5;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SavePathUtils {

    public static final String cameraPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
    /**
     * Release builds use a dot-prefixed folder, which file browsers usually treat as hidden; other
     * builds use a visible one.
     */
    public static final String rootPath = Environment.getExternalStorageDirectory().toString() + (BuildTypeUtil.isRelease() ? "/.matche" : "/matche");
    public static final String mePath = rootPath + "/message/me/";
    public static final String stickerPath = rootPath + "/message/sticker/";
    public static final String videoPath = rootPath + "/message/video/";
    public static final String imagePath = rootPath + "/message/image/";
    public static final String voicePath = rootPath + "/message/voice/";
    public static final String slidePath = rootPath + "/slide";
    private static final String cameraDir = rootPath + "/camera";
    public static final String tempPath = rootPath + "/message/temp/";
    public static final String cropPath = rootPath + "/crop/image/";
    // h5 html 本地资源缓存
    public static final String h5Path = rootPath + "/localh5/";

    //agora资源下载到本地的目录
    public static final String agoraPath = rootPath + "/agora/";
    // merged GIF messages
    public static final String mergeGifDir = rootPath + "/message/gif/";
    // log files of the video call engine and of the voice room engine
    public static final String rtcLogDir = rootPath + "/log/rtc/";
    public static final String voiceLogPath = rootPath + "/log/voice/";

    public static String createThumbDir() {
        Date dateStr = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        String time = format.format(dateStr);
        // Uses its own root, separate from rootPath, and nests one directory each for the current
        // year, month and day.
        String path = Environment.getExternalStorageDirectory() + (!BuildTypeUtil.isRelease() ? "/hellow" : "/.hellow") + "/thumb/" + time + "/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A mkdirs failure is not checked; File.getPath drops the trailing separator, so the
        // result ends with the day directory and no slash.
        return file.getPath();
    }

    public static String getCameraDir() {
        return cameraDir;
    }

    public static String getStickerPath(String url, String type) {
        return buildPath(stickerPath, url, type);
    }

    public static String getImagePath(String url, String type) {
        return buildPath(imagePath, url, type);
    }

    /**
     * Uses the same directory and naming as getMeMessagePath, so both return the same path for the
     * same arguments.
     */
    public static String getMeMessageFilePath(String url, String type) {
        return buildPath(mePath, url, type);
    }

    public static String getVideoPath(String url, String type) {
        return buildPath(SavePathUtils.videoPath, url, type);
    }

    public static String getVoicePath(String url, String type) {
        return buildPath(SavePathUtils.voicePath, url, type);
    }

    public static String getMeMessagePath(String url, String type) {
        return buildPath(mePath, url, type);
    }

    /**
     * Lists the two directories that hold sent and temporary message files.
     */
    public static String[] getTempDirs() {
        return new String[] {
                mePath,
                tempPath
        };
    }

    public static String getTempDir() {
        return tempPath;
    }

    public static String getCropPath(String url, String type) {
        return buildPath(cropPath, url, type);
    }

    /**
     * The parameter shadows the static rootPath field; callers pass one of the media directories.
     */
    private static String buildPath(String rootPath, String url, String type) {
        String md5 = MD5.encrypt(url);
        String dir = "";
        if (!TextUtils.isEmpty(md5)) {
            // Takes the first six hex characters as three directory levels, so a hash starting
            // a1b2c3 gives a1/b2/c3/. The hash must have at least six characters or substring
            // throws.
            for (int i = 0; i < 6; i += 2) {
                dir += md5.substring(i, i + 2) + "/";
            }
        }
        String path = rootPath + dir;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // type is appended as given, so it must carry its own dot, such as ".jpg". With an empty
        // hash the file sits directly in the given root and is named only by type.
        return path + md5 + type;
    }

}
