/*
 * Opens the chat with the account given by "ryId", passing a prefilled "message", then finishes
 * the current activity. Both fields are required by getString and must be non-empty. Otherwise
 * nothing navigates and null is returned.
 */
package vchat.common.webevent;

import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.constant.Values;
import vchat.common.web.event.Event;

/**
 * Description：H5跳会话
 */
public class GoConversationEvent extends Event {
    @Override
    public String handle(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject object = new JSONObject(params);
                String ryId = object.getString("ryId");
                String message = object.getString("message");
                LogUtil.d("kevin_web","h5 跳到运营账号 => ryid：" + ryId + " message:" + message);
                // Both values must be non-empty, so a blank message cancels the jump entirely.
                if (!TextUtils.isEmpty(ryId) && !TextUtils.isEmpty(message)) {
                    Postcard connv = ARouter.getInstance().build("/message/conversation/detail");
                    connv.withString("targetId", ryId);
                    connv.withString("conversation_message", message);
                    connv.withInt("type", Values.CONVERSATION_TYPE);
                    connv.navigation(delegate.getContext());
                    // Finishing after starting navigation removes the web page from the back
                    // stack, so leaving the chat does not return to it.
                    delegate.getActivity().finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
