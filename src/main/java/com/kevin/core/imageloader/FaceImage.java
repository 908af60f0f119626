/*
 * Static front for image loading that sends every call to one FrescoImp, created on the first
 * init. It also works out a default decode size of one third of the screen, and keeps a
 * replaceable hook that rewrites image strings before loading.
 */
package com.kevin.core.imageloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;

public final class FaceImage {


    private static ImageImp imageImp;

    static int imageWidth ;
    static int imageHeight ;
    public static void init(Context context){
        initWithConfig(context,null);
    }

    public static  void initWithConfig(Context context,Object config){
        // Only the first call does anything, so a config passed to a later call is ignored.
        if (imageImp==null){
            imageImp = new FrescoImp();
            imageImp.init(context,config);
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // On a 1080×1920 screen this gives 360×640.
            imageWidth = metrics.widthPixels/3;
            imageHeight = metrics.heightPixels/3;
        }

    }


    public static  void load(String uri, FaceImageCallback callback){

        // Calling this before init throws a NullPointerException, because imageImp is still null.
        imageImp.load(uri,callback);
    }

    public static void loadResized(String uri, int width,int height, FaceImageCallback callback){

        imageImp.loadResized(uri,width,height, callback);
    }

    private static FaceUriInterceptor uriInterceptor = new FaceUriInterceptor() {
        @Override
        public String interceptUri(FaceImageView view, String uriString) {
            if (TextUtils.isEmpty(Uri.parse(uriString).getScheme())){
                uriString = Uri.fromFile(new File(uriString)).toString();
            }
            return uriString;
        }
    };

    /**
     * This replaces the hook for every caller.
     */
    public static void setUriInterceptor(FaceUriInterceptor uriInterceptor) {
        FaceImage.uriInterceptor = uriInterceptor;
    }

    public static FaceUriInterceptor getUriInterceptor() {
        return uriInterceptor;
    }
}
