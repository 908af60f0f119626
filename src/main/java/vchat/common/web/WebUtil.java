/*
 * Opens WebActivity for a URL with the device language id added as a lan query parameter, and
 * passes the URL and title in a bundle.
 */
package vchat.common.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.kevin.core.app.KlCore;

import vchat.common.util.ParamsUtils;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.view.WebActivity;

public class WebUtil {

    public static void start(Context context, String title, String url) {
        // An empty or null URL starts nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String fixedUri;

        // Picks the separator: "page" becomes "page?lan=…", while "page?a=1" becomes
        // "page?a=1&lan=…".
        if (TextUtils.isEmpty(uri.getQuery())) {
            fixedUri = url + "?";
        } else {
            fixedUri = url + "&";
        }
        fixedUri += "lan=" + ParamsUtils.getLanguageId(KlCore.getContext().getResources().getConfiguration().locale);
        Intent intent = new Intent(context, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(WebConstant.KEY_URL, fixedUri);
        bundle.putString(WebConstant.KEY_TITLE, title);
        intent.putExtra(WebConstant.KEY_BUNDLE, bundle);
        context.startActivity(intent);
    }
}
