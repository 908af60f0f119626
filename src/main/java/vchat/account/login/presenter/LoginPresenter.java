/*
 * Presenter for the login screen. It prepares the login video by copying it from assets into the
 * cache directory, logs in by account type, and downloads a file into the cache. Each job runs
 * through exec with an ExecPresenter.Exec. compute does the file or network work, and onResult or
 * onError forwards the outcome to the view.
 */
package vchat.account.login.presenter;

import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import vchat.account.login.contract.LoginContract;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.DownloadHelper;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.perferrer.GoogleReferrerManager;

public class LoginPresenter extends LoginContract.Presenter {

  /**
   * Returns true when the cache copy exists with more than 10 bytes or has just been written in
   * full. It returns false when the file cannot be created or an IOException occurs. A file of 10
   * bytes or fewer is treated as incomplete and written over.
   */
  private boolean copyAssetToCache(String fileName) {
    InputStream in = null;
    FileOutputStream out = null;
    try {
      File file = getContext2().getCacheDir();
      if(!file.exists()) {
        file.mkdirs();
      }

      File out_file = new File(file, fileName);
      if(!out_file.exists()) {
        // createNewFile returning false means the file could not be created here, so the copy is
        // abandoned.
        if(!out_file.createNewFile()) {
          return false;
        }
      } else if(out_file.length() > 10) {
        return true;
      }

      in = getContext2().getAssets().open(fileName);
      out = new FileOutputStream(out_file);
      byte[] buff = new byte[1024];

      // Copies in 1024-byte chunks until read returns -1 at end of stream.
      while(true) {
        int read = in.read(buff);
        if(read == -1) {
          break;
        }

        out.write(buff, 0, read);
      }

      out.flush();
      in.close();
      out.close();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // The finally block closes both streams again on every path, including after an exception
      // part-way through the copy.
      try {
        if(in != null) {
          in.close();
        }
      } catch (IOException ignored) {
      }
      try {
        if(out != null) {
          out.close();
        }
      } catch (IOException ignored) {
      }
    }

    return false;
  }

  public void loadLoginVideo() {
    exec(new ExecPresenter.Exec<String>(false) {
      @Override
      protected String compute() throws Exception {
        String newVideoPath = getContext2().getCacheDir() + "/login_new.mp4";
        // Any file already at this path is returned at once, without the size check that
        // copyAssetToCache applies.
        if(new File(newVideoPath).exists()) {
          return newVideoPath;
        }

        if(copyAssetToCache("login_new.mp4")) {
          return newVideoPath;
        }

        // On a failed copy, any partial file is deleted so the next call tries again, and null is
        // returned.
        new File(newVideoPath).delete();
        return null;
      }

      @Override
      protected void onResult(String path) {
        // A null path, meaning the copy failed, is not passed to the view.
        if(isViewAttached() && path != null) {
          view.onVideoReady(path);
        }
      }
    });
  }

  public void loginByAccount(final int loginType ,final String loginAccount, final int nation){
    exec(new ExecPresenter.Exec<UserInfo>() {
      @Override
      protected UserInfo compute() throws Exception {
        // Unlike the model calls, login_type comes from the caller rather than a fixed 1, and no
        // verification code is sent.
        Map<String, Object> map = new HashMap<>();
        map.put("login_type", loginType);
        map.put("nation", nation);
        map.put("login_account", loginAccount);
        map.put("refer", GoogleReferrerManager.getInstance().getReferrer());

        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/RegisterOrLoginUser");
        builder.setParams(map);
        return builder
                .buildSync(UserInfo.class)
                .execute();
      }

      @Override
      protected void onResult(UserInfo userInfo) {
        // 去清除GoogleReferrerManager里保存的referrer
        GoogleReferrerManager.getInstance().clearReferrer();

        if(view != null) {
          view.onUserLoaded(userInfo);
        }
      }

      @Override
      protected void onError(@NotNull LocaleException e) {
        // super.onError runs the base error handling before the view is told the login failed.
        super.onError(e);

        if(view != null) {
          view.onLoginFailed();
        }
      }

    });
  }

  public void downloadFile(String url) {
    exec(new ExecPresenter.Exec<String>() {
      @Override
      protected String compute() throws Exception {
        DownloadHelper helper = new DownloadHelper();
        // The file name is the MD5 of the URL, so the same URL always maps to the same cache file,
        // and a new download writes over it.
        File out = new File(KlCore.getContext().getCacheDir().getAbsolutePath(), MD5.encode(url));
        LogUtil.log("alex_videomatch", "下载" + out);
        helper.downloadSync(url, out);
        LogUtil.log("alex_videomatch", "下载成功 地址:" + out.getAbsolutePath());
        return out.getAbsolutePath();
      }

      @Override
      protected void onResult(String s) {
        if(view != null) {
          // The absolute path of the downloaded file is handed to the view.
          view.onFileDownloaded(s);
        }
      }
    });
  }
}
