/*
 * Shares content from the web page according to "type". Type 1 opens the in-app forward screen
 * with text built from the description and short link. Type 2 shares through ShareHelper.shareFile
 * with the video thumbnail. Type 3 shares text through ShareHelper.shareText. Every field is read
 * with getString or getInt, so any missing one aborts before sharing. Other type values do
 * nothing.
 */
package vchat.common.webevent;

import android.app.Activity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.entity.TransmitResourceBean;
import vchat.common.share.ShareHelper;
import vchat.common.web.event.Event;

/**
 * Description：H5分享
 */
public class ShareEvent extends Event {
    @Override
    public String handle(String params) {
        try {
            JSONObject wrapperJson = new JSONObject(params);
            int shareType = wrapperJson.getInt("type");
            int fileType = wrapperJson.getInt("fileType");
            //短链接
            String shortUrl = wrapperJson.getString("shortUrl");
            //分享路径
            String shareUrl = wrapperJson.getString("url");
            //分享图标
            String imgUrl = wrapperJson.getString("imgUrl");
            String description = wrapperJson.getString("description");

            String locFile = wrapperJson.getString("locFile"); //本地文件链接地址
            String videoThumb = wrapperJson.getString("videothumb"); //视频预览图片

            LogUtil.i("kevin_web", "type:" + shareType + " fileType:" + fileType +
                    " short link:" + shortUrl + " 分享 url:" + shareUrl
                    + " imgUrl:" + imgUrl + " des:" + description + " locFile:" + locFile
                    + " videoThumb:" + videoThumb);

            // Within type 1, file types 2 and 3 both share text, and any other file type shares
            // nothing.
            if (shareType == 1) {
                if (fileType == 2) {//文本
                    shareText(shortUrl,description);
                } else if (fileType == 3) {
                    shareText(shortUrl,description);
                }
            } else if (shareType == 2) {
                // Only the short link, description and thumbnail are used here. "url", "imgUrl"
                // and "locFile" are only logged.
                ShareHelper.shareFile((Activity) getContext(), "", description, shortUrl, videoThumb, true);
            } else if (shareType == 3) {
                // Request code 10001 lets the calling activity receive the share result.
                ShareHelper.shareText((Activity) getContext(), shortUrl, "", description, 10001);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the text as description, a space, CRLF, then url. For example, "Join" and "s" give
     * "Join \r\ns". The text is wrapped in TextLocal, then LocalResource, then
     * TransmitResourceBean, and sent to the forward screen.
     */
    private void shareText(String url, String text){
        TransmitResourceBean.LocalResource.TextLocal textLocal=new TransmitResourceBean.LocalResource.TextLocal(text+" \r\n"+url);
        TransmitResourceBean transmitResourceBean = new TransmitResourceBean(new TransmitResourceBean.LocalResource(textLocal));

        Postcard postcard = ARouter.getInstance().build("/contacts/search/transmit");
        // The bean travels as a Parcelable under the key the forward screen reads.
        postcard.withParcelable("key_resource_bean", transmitResourceBean);
        postcard.navigation(getContext());
    }
}
