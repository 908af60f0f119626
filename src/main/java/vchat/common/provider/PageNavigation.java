/*
 * Opens the home page through the ARouter path "/app/home", passing the tab index as the int extra
 * "main_page_tab".
 */
package vchat.common.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

public class PageNavigation {
    public static void openHomeTab(Context context, int tabIndex) {
        Postcard postcard = ARouter.getInstance().build("/app/home");
        postcard.withInt("main_page_tab", tabIndex);
        postcard.navigation(context);
    }
}
