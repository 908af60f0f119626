/*
 * Shows modal loading dialogs and closes them all together. Each show call creates a new dialog
 * and records it in a shared static list. dismissLoader then closes every recorded dialog that is
 * still showing and empties the list, so it should follow each show.
 */
package com.kevin.core.http.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.kevin.core.R;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;

public class KlLoader {

    /**
     * Holds dialogs, and through them their activities, until dismissLoader clears the list.
     */
    private static final ArrayList<Dialog> dialogs = new ArrayList<Dialog>();

    private static final LoaderStyle DEFAULT_LOADER_STYLE=LoaderStyle.BallClipRotatePulseIndicator;

    public static void showLoader(Context context){
        // A non-Activity context shows nothing, because the dialog needs an owner activity.
        if (context instanceof Activity) {
            final Dialog dialog = new Dialog(context, R.style.dialog);
            // The dialog can't be dismissed by a touch outside it; only dismissLoader closes it.
            dialog.setCanceledOnTouchOutside(false);
            final LoadingWidget loadingWidget = new LoadingWidget(context);
            loadingWidget.setLoadingTxt(context.getString(R.string.loading_txt));
            dialog.setContentView(loadingWidget);
            // The owner is set so that dismissLoader can skip dialogs whose activity is finishing.
            dialog.setOwnerActivity((Activity) context);
            dialogs.add(dialog);
            dialog.show();
        }
    }

    public static void showLoaderWithText(Context context,String text){
        if (context instanceof Activity) {
            final Dialog dialog = new Dialog(context, R.style.dialog);
            dialog.setCanceledOnTouchOutside(false);
            final LoadingWidget loadingWidget = new LoadingWidget(context);
            loadingWidget.setLoadingTxt(text);
            dialog.setContentView(loadingWidget);
            dialog.setOwnerActivity((Activity) context);
            dialogs.add(dialog);
            dialog.show();
        }
    }

    public static void dismissLoader(){
        try {
            for (Dialog dialog : dialogs) {
                if (dialog != null && dialog.isShowing()) {

                    Activity activity = dialog.getOwnerActivity();
                    // Dialogs of a finishing activity are left undismissed but are still dropped
                    // when the list is cleared.
                    if (activity != null && !activity.isFinishing()) {
                        dialog.dismiss();
                    }

                }
            }
        }catch (Throwable throwable){
            try {
                LogUtil.e("KLLoader",throwable.getMessage());
            }finally {
                // The list is cleared even if logging fails, so a broken dialog is not tried
                // again.
                dialogs.clear();
            }

        }
        dialogs.clear();
    }
}
