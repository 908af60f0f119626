/*
 * Reads a JSON command from the web page and either shows a banner ad or closes one, by calling
 * the hosting WebActivity. The outer "action" picks the branch. With 0, a nested JSON string
 * "params" supplies the id, position, size and an optional radius. With 1, only "adId" is read. A
 * JSON error is swallowed, and null is returned on every path.
 */
package vchat.common.webevent;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.entity.AdPosition;
import vchat.common.web.event.Event;
import vchat.common.web.view.WebActivity;

/**
 * Description：banner广告加载
 */
public class BannerAdEvent extends Event {
    @Override
    public String handle(String params) {
        try {
            JSONObject wrapperObject = new JSONObject(params);
            // getInt throws when "action" is missing, so the catch below skips the whole command.
            int type = wrapperObject.getInt("action");
            if (type == 0) { //加载广告
                String adParams = wrapperObject.getString("params");
                // An empty "params" string shows no banner and raises no error.
                if (!TextUtils.isEmpty(adParams)) {
                    JSONObject adObject = new JSONObject(adParams);
                    int adId = adObject.getInt("id");
                    double x = adObject.getDouble("x");
                    double y = adObject.getDouble("y");
                    double width = adObject.getDouble("width");
                    double height = adObject.getDouble("height");
                    double radius = 0;
                    if (adObject.has("radius")) {
                        // Read with getInt, so a fractional radius such as 4.7 becomes 4 before it
                        // is stored as a double.
                        radius = adObject.getInt("radius");
                    }

                    FragmentActivity activity = delegate.getActivity();
                    // A host that is not a WebActivity ignores the command silently.
                    if (activity != null && activity instanceof WebActivity) {
                        AdPosition adPosition = new AdPosition(adId, x, y, width, height, radius);
                        ((WebActivity) activity).showBanner(adPosition);
                    }
                }
            } else if (type == 1) { //关闭广告
                int adId = wrapperObject.getInt("adId");
                FragmentActivity activity = delegate.getActivity();
                if (activity != null && activity instanceof WebActivity) {
                    ((WebActivity) activity).closeBanner(adId);
                }
            }
        } catch (JSONException e) {

        }
        return null;
    }
}
