/*
 * Keeps a locally unpacked H5 package in step with the server. checkH5Update restores the last
 * saved package description from preferences, publishes it to LocalH5Provider, and then fetches
 * the server's description. Once storage permission is granted, checkVersionAndDownload decides by
 * MD5 and folder contents whether to download. A download is recorded in pendingH5 and fetched as
 * a single zip; on completion the zip is MD5-checked and unpacked, after which pendingH5 becomes
 * currentH5, is saved and published, and the zip is deleted. All paths hang off a folder named by
 * the MD5 of the download URL.
 */
package vchat.common.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.ZipUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.MD5;
import com.kevin.core.utils.PreferencesUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.LocalH5Bean;
import vchat.common.helper.PermissionHelper;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.util.FileUtils;
import vchat.common.util.SavePathUtils;

public class LocalH5DownloadManager {
    /**
     * currentH5 is the package now in use (null when none is saved); pendingH5 is the one being
     * downloaded, and it is what onDownloadComplete unpacks.
     */
    LocalH5Bean currentH5;
    LocalH5Bean pendingH5;
    
    /**
     * Holder-class singleton: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static final class HOLDER{
        private static final LocalH5DownloadManager instance = new LocalH5DownloadManager();
    }

    public static LocalH5DownloadManager getInstance() {
        return HOLDER.instance;
    }

    public void checkH5Update(Activity activity) {
        // Resetting first means a missing or empty preference leaves currentH5 null, which later
        // forces a download.
        currentH5 = null;
        String h5String = PreferencesUtils.getString(KlCore.getContext(), "preference_h5");
        if (!TextUtils.isEmpty(h5String)) {
            currentH5 = GsonUtil.fromJson(h5String, LocalH5Bean.class);
            // The saved package is published before the network check, so the provider points at
            // the existing folder while the check runs.
            LocalH5Provider.getInstance().setBean(currentH5);
            LocalH5Provider.getInstance().setLocalRoot(getUnzipDir(currentH5));
        }
        if (currentH5 != null) {
            LogUtil.debug("kevin_h5", "本地MD5=》md5:" + currentH5.getMd5() + "\n下载地址是：" + currentH5.getDownloadUrl());
        } else {
            LogUtil.debug("kevin_h5", "本地没有h5页面");
        }

        RxTools2Kt.subscribeIo(new IExec<LocalH5Bean>() {
            @Override
            public LocalH5Bean execute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/common/commonApi/GetH5Package");
                return (LocalH5Bean) builder.buildSync(LocalH5Bean.class).execute();
            }

            @Override
            public void onError(@NotNull LocaleException throwable) {

            }

            @Override
            public void onSuccess(LocalH5Bean result) {
                if (result != null) {
                    PermissionHelper permissionHelper = new PermissionHelper(activity);
                    // The comparison and download start only after storage permission is granted;
                    // a null response does nothing.
                    permissionHelper.setPermissionSuccessListener(s -> checkVersionAndDownload(result));
                    permissionHelper.requestPermissions("android.permission-group.STORAGE");
                }
            }
        });
    }

    private void checkVersionAndDownload(LocalH5Bean remoteH5) {
        LogUtil.debug("kevin_h5", "网络md5=》md5:" + remoteH5.getMd5() + "\n下载地址是：" + remoteH5.getDownloadUrl());
        boolean needDownload = false;
        // A download is needed when nothing is saved or the MD5s differ. With equal MD5s, the
        // server's description is saved as current, and the package is fetched again only if its
        // unzip folder is missing, is not a folder, or is empty.
        if (currentH5 == null || !currentH5.getMd5().equals(remoteH5.getMd5())) {
            needDownload = true;
        } else {
            if (currentH5.getMd5().equals(remoteH5.getMd5())) {
                saveH5Preference(remoteH5);
                currentH5 = remoteH5;
                String unzipDir = getUnzipDir(currentH5);
                File h5Dir = new File(unzipDir);
                if (!h5Dir.exists() || !h5Dir.isDirectory() || h5Dir.list().length <= 0) {
                    needDownload = true;
                }
            } else {
                needDownload = false;
            }
        }

        if (needDownload) {
            // pendingH5 must be set before starting, since the completion listener unpacks
            // whatever it holds.
            pendingH5 = remoteH5;
            startDownload(remoteH5);
        }
    }

    public String getDownloadFilePath(LocalH5Bean localH5Bean) {
        // For example, a package whose URL hashes to H and whose MD5 is M downloads to h5Path +
        // H/h5local_M.zip, beside the H/lacalh5 unpack folder.
        return SavePathUtils.h5Path + MD5.encode(localH5Bean.getDownloadUrl()) + "/h5local_" + localH5Bean.getMd5() + ".zip";
    }

    public String getH5Dir(LocalH5Bean localH5Bean) {
        // This is the per-URL parent folder holding both the zip and the unpack folder; it is what
        // gets deleted when an old package is replaced.
        return SavePathUtils.h5Path + MD5.encode(localH5Bean.getDownloadUrl());
    }

    public String getUnzipDir(LocalH5Bean localH5Bean) {
        return SavePathUtils.h5Path + MD5.encode(localH5Bean.getDownloadUrl()) + "/lacalh5";
    }

    private void startDownload(LocalH5Bean localH5Bean) {
        // An empty URL skips the download entirely, so nothing is unpacked.
        if (!TextUtils.isEmpty(localH5Bean.getDownloadUrl())) {
            LogUtil.debug("kevin_h5", "版本不一致，开始下载");
            ArrayList<MultiDownloadBuilder.MultiDownload> downloads = new ArrayList<>();
            MultiDownloadBuilder.MultiDownload multiDownload = new MultiDownloadBuilder.MultiDownload(localH5Bean.getDownloadUrl(), getDownloadFilePath(localH5Bean));
            downloads.add(multiDownload);
            MultiDownloadBuilder builder = MultiDownloadBuilder.create();
            builder.addDownloads(downloads);
            builder.setListener(downloadListener);
            // One file is downloaded serially, with downloadListener receiving its progress and
            // completion.
            builder.setParallel(false);
            builder.build();
        }
    }

    private void saveH5Preference(LocalH5Bean localH5Bean) {
        if (localH5Bean != null) {
            PreferencesUtils.putString(KlCore.getContext(), "preference_h5", GsonUtil.toJson(localH5Bean));
        }
    }

    private boolean unzipH5(LocalH5Bean h5Bean, String filePath) {
        LogUtil.debug("kevin_h5", "准备解压");
        String unzipDir = getUnzipDir(h5Bean);
        LogUtil.debug("kevin_h5", "解压包：" + filePath + "到：" + unzipDir + " 目录");
        try {
            File zipFile = new File(filePath);
            // A zip whose MD5 does not match is deleted and reported as a failure, leaving the
            // current package untouched.
            if (!matchesMd5(zipFile, h5Bean.getMd5())) {
                LogUtil.debug("kevin_h5", "MD5校验失败");
                FileUtils.deleteFile(filePath);
                return false;
            }
            File unzipDirFile = new File(unzipDir);
            if (!unzipDirFile.exists()) {
                unzipDirFile.mkdirs();
            }
            ZipUtils.unzipFile(zipFile, unzipDirFile);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.debug("kevin_h5", "失败了");
            return false;
        }
        return true;
    }

    private static boolean matchesMd5(File file, String expected) throws IOException {
        // An empty expected hash always counts as a mismatch, so a package without an MD5 is never
        // unpacked.
        if (TextUtils.isEmpty(expected)) {
            return false;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // The file is streamed through the digest in 8 KB blocks, so a large zip is never held
            // in memory whole.
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte becomes two lowercase hex digits: byte -1 masks to 255 and prints as ff,
            // so a 16-byte MD5 gives 32 characters. The comparison ignores case and trims the
            // expected value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString().equalsIgnoreCase(expected.trim());
    }

    private void onDownloadComplete(final String fileName) {
        RxTools2Kt.subscribeIo(new IExec<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                // 开始解压
                boolean unzipResult = unzipH5(pendingH5, fileName);
                if (unzipResult) {
                    // 成功后：删除老的h5、保存preference、更新H5Bean
                    LogUtil.debug("kevin_h5", "解压完成了，路径是：" + getUnzipDir(pendingH5));
                    // The old folder is removed only when both the MD5 and the URL folder differ.
                    // A new package at the same URL shares that folder, and deleting it would
                    // remove the files just unpacked.
                    if (currentH5 != null && !currentH5.getMd5().equals(pendingH5.getMd5())
                            && !getH5Dir(currentH5).equals(getH5Dir(pendingH5))) {
                        String path = getH5Dir(currentH5);
                        LogUtil.debug("kevin_h5", "删除老的h5:" + path);
                        FileUtils.deleteDir(path);
                    }

                    // Preference, currentH5 and provider are updated only after a successful
                    // unpack, so a bad zip keeps the previous package in use.
                    saveH5Preference(pendingH5);
                    currentH5 = pendingH5;
                    LocalH5Provider.getInstance().setBean(currentH5);
                    LocalH5Provider.getInstance().setLocalRoot(getUnzipDir(currentH5));
                    // 删除下载的文件包
                    FileUtils.deleteFile(getDownloadFilePath(pendingH5));
                }
                return unzipResult;
            }

            @Override
            public void onError(@NotNull LocaleException throwable) {

            }

            @Override
            public void onSuccess(Boolean result) {
            }
        });
    }

    final FileDownloadListener downloadListener = new FileDownloadListener() {

        @Override
        protected void progress(BaseDownloadTask task, int soFar, int total) {
            LogUtil.info("kevin_h5", "taskId:" + task.getId() + "\r\n url:" + task.getUrl() + "\r\n soFar:" + soFar + " total:" + total);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {

        }

        @Override
        protected void paused(BaseDownloadTask task, int soFar, int total) {
            LogUtil.info("kevin_h5", "taskId:" + task.getId() + "\r\n url:" + task.getUrl() + "\r\n soFar:" + soFar + " total:" + total + "\r\n paused");
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            LogUtil.info("kevin_h5", "taskId:" + task.getId() + "\r\n url" + task.getUrl() + "\r\n error");
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            LogUtil.info("kevin_h5", "taskId:" + task.getId() + "\r\n url:" + task.getUrl() + "\r\n path:" + task.getPath() + "\r\n completed---");
            // Unpacking starts from the path the task saved to; progress, pause and error only
            // log.
            onDownloadComplete(task.getPath());
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isFromBeginning, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }
    };
}
