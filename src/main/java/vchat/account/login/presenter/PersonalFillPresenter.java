/*
 * Lets a profile-filling screen save user details and upload an avatar through REST calls.
 * updateUserInfo and updateUserProfile each build a parameter map and post it to the same
 * UpdateUserInfo endpoint. On success they copy values into the UserManager cached user, save it,
 * route to /app/home and then tell the view. uploadAvatar turns the chosen image into a base64
 * JPEG with compressImageToBase64, posts it to the avatar upload endpoint and hands the response
 * to the view, keeping a loader on screen until either outcome.
 */
package vchat.account.login.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.http.ui.KlLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

import vchat.account.login.bean.Information;
import vchat.account.login.contract.PersonalFillContract;
import vchat.common.entity.response.UploadImageResponse;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.report.AppFlyer;

public class PersonalFillPresenter extends PersonalFillContract.Presenter {

    // Rotates and downsamples the image, then encodes it as base64 JPEG; empty if it can't be decoded
    private String compressImageToBase64(File file) {
        String base64 = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int level;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            // Rotation uses the angle read from the file's metadata, so the bitmap that is sampled
            // and encoded afterwards is already upright.
            bitmap = ImageUtils.rotate(bitmap,ImageUtils.getRotateDegree(file.getPath()),0.5f,0.5f);
            // level starts as the decoded size in whole megabytes; for example, a 4000x3000 bitmap
            // at 4 bytes per pixel is 48,000,000 bytes, which gives 45.
            level = bitmap.getByteCount() / 1024 / 1024;
        }else{
            return base64;
        }
        int[] imageSize = ImageUtils.getSize(file);

        // The level is capped by how many times the longer side spans 300 px: for 4000x3000 that
        // is max(13, 10) = 13, so min(45, 13) = 13. Taking the max of both sides gives the same
        // cap whichever way the image is turned.
        level = Math.min(level, Math.max(imageSize[0]/300,imageSize[1]/300));
        // Sampling happens only for a level of 2 or more; a 600x400 photo gives a size level of 0
        // and is encoded at full resolution.
        if(level>1){
            bitmap = ImageUtils.compressBySampleSize(bitmap,level,true);
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // The bitmap can be recycled here because its encoded bytes are already held in baos.
        bitmap.recycle();

        base64 = EncodeUtils.base64Encode2String(baos.toByteArray());

        return base64;
    }

    /**
     * Optional fields are sent only when set: avatar, profile and birthday when non-empty, and sex
     * when not 0, while nickname and is_auto are always sent. Request keys take their values from
     * the Information fields exactly as written below, e.g. nickname from info.email and birthday
     * from info.nickname.
     */
    public void updateUserInfo(Information info) {
        if(info == null) return;
        Map<String,Object> params = new WeakHashMap<>();
        params.put("nickname", info.email);
        if(!TextUtils.isEmpty(info.accessToken)){
            params.put("avatar", info.accessToken);
        }
        if(!TextUtils.isEmpty(info.region)){
            params.put("profile", info.region);
        }
        if(info.gender != 0){
            params.put("sex", info.gender);
        }
        if(!TextUtils.isEmpty(info.nickname)){
            params.put("birthday", info.nickname);
        }

        params.put("is_auto", info.age);

        RxTools2Kt.subscribe(new IExec<BaseResponse>() {
            @Override
            public BaseResponse execute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/UpdateUserInfo");
                builder.setParams(params);
                return builder.buildSync(BaseResponse.class).execute();
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // The cached avatar comes from info.mobile and is replaced only when that is
                // non-empty, so an empty value keeps the previous avatar; the other cached fields
                // are always overwritten, including nation from info.level.
                if(!TextUtils.isEmpty(info.mobile)){
                    UserManager.getInstance().getUserInfo().avatar = info.mobile;
                }
                UserManager.getInstance().getUserInfo().sex = info.gender;
                UserManager.getInstance().getUserInfo().nickname = info.email;
                UserManager.getInstance().getUserInfo().birthday = info.nickname;
                UserManager.getInstance().getUserInfo().profile = info.region;
                UserManager.getInstance().getUserInfo().nation = info.level;
                UserManager.getInstance().saveUserInfo();
                AppFlyer.getInstance().trackFillProfile();
                ARouter.getInstance().build("/app/home").navigation();

                // The view is told only when it is still attached, after navigation to home has
                // already been requested.
                if(view!=null)
                    ((PersonalFillContract.View) view).onSaveSuccess();

            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });
    }


    /**
     * Unlike updateUserInfo, sex is sent even when gender is 0, and the cached avatar is set from
     * url rather than from the avatar value sent in the request.
     */
    public void updateUserProfile(String nickname, String avatar, int gender, String url,String profile) {
        Map<String,Object> params = new WeakHashMap<>();
        params.put("nickname", nickname);
        if(!TextUtils.isEmpty(avatar)){
            params.put("avatar", avatar);
        }
        if(!TextUtils.isEmpty(profile)){
            params.put("profile",profile);
        }
        params.put("sex", gender);
        RxTools2Kt.subscribe(new IExec<BaseResponse>() {
            @Override
            public BaseResponse execute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/UpdateUserInfo");
                builder.setParams(params);
                return builder.buildSync(BaseResponse.class).execute();
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // Only avatar, sex and nickname are written to the cached user here; profile is
                // sent but not cached.
                if(!TextUtils.isEmpty(url)){
                    UserManager.getInstance().getUserInfo().avatar = url;
                }
                UserManager.getInstance().getUserInfo().sex = gender;
                UserManager.getInstance().getUserInfo().nickname = nickname;

                UserManager.getInstance().saveUserInfo();
                ARouter.getInstance().build("/app/home").navigation();

                ((PersonalFillContract.View) view).onSaveSuccess();

            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });
    }

    /**
     * Both onResult and onError dismiss the loader shown here, so every outcome that reaches a
     * callback ends with it hidden.
     */
    public void uploadAvatar(File file) {
        KlLoader.showLoader(getContext2());
        exec(new ExecPresenter.Exec<UploadImageResponse>() {
            @Override
            protected void onResult(UploadImageResponse result) {
                if(isViewAttached()){
                    ((PersonalFillContract.View) view).onAvatarUploaded(result);
                }
                KlLoader.dismissLoader();
            }

            @Override
            protected UploadImageResponse compute()throws Exception {
                String data = compressImageToBase64(file);

                // An empty string means the image could not be decoded, so the upload is abandoned
                // by throwing instead of posting empty data.
                if(TextUtils.isEmpty(data)){
                    throw new RuntimeException("");
                }

                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/upload/uploadApi/UploadAvatar");
                builder.addParam("file_name", file.getName());
                builder.addParamWithFlag("file_base",data,false);
                return builder.buildSync(UploadImageResponse.class).execute();
            }

            @Override
            protected void onError(LocaleException e) {
                if(isViewAttached()){
                    ((PersonalFillContract.View) view).onSaveFailed();
                }
                KlLoader.dismissLoader();
            }

        });
    }
}
