/*
 * Shows short centred toasts on the app's handler, reusing one Toast object, so a new message
 * replaces the text of the current one instead of queueing behind it.
 */
package com.kevin.core.http.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.kevin.core.app.AppHandler;
import com.kevin.core.app.KlCore;

import me.drakeet.support.toast.ToastCompat;

public class ToastUtil {

    private static Toast toast;

    public static void showToast(Context context, String text) {
        showToastMessage(text);
    }

    public static void showToastMessage(final String message) {

        // The work is posted, so the method returns at once and can be called from any thread.
        AppHandler.post(new Runnable() {
            @Override
            public void run() {
                // The first message creates the toast with the KlCore context. Later messages only
                // change its text.
                if (toast == null) {
                    toast = ToastCompat.makeText(KlCore.getContext(), message, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(message);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });


    }
}
