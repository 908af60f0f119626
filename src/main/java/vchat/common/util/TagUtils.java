/*
 * Looks up display data for tag ids in the app config held by ConfigManager: interest names for a
 * user's tag ids, and a chat tag by its id.
 */
package vchat.common.util;

import android.text.TextUtils;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.ThreadChecker;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.ChatTag;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.manager.ConfigManager;

public class TagUtils {

    public static String[] getInterestNames(Integer[] userTags) {
        // Returns null, not an empty array, when there are no tags or the config has no interest
        // list.
        if (userTags == null || userTags.length == 0) {
            return null;
        }
        List<String> userInterests = new ArrayList<>();
        List<ConfigInfo.UserTags> configUserInfos = ConfigManager.getInstance().getConfigInfo().interests;
        if (configUserInfos == null)
            return null;

        // Names come out in the order of the user's ids; ids missing from the config and entries
        // with empty names are skipped, and a repeated id yields its name again.
        for (int j = 0; j < userTags.length; j++) { // j 循环用户标签的个数
            for (int i = 0; i < configUserInfos.size(); i++) {  // i循环所有配置标签的个数
                // 只有id对应才保留，可能出现该对象不存在的标签，过滤掉
                if (userTags[j] == configUserInfos.get(i).id) {
                    if(!TextUtils.isEmpty(configUserInfos.get(i).name))//避免userInterests里面插入null
                    userInterests.add(configUserInfos.get(i).name);
                }
            }
        }
        return userInterests.toArray(new String[0]);
    }

    public static ChatTag getChatTagById(int id) {
        ThreadChecker.check();
        List<ChatTag> chatTags = ConfigManager.getInstance().getConfigInfo().chatTags;
        // When the config has no chat tags, the AppStart config is fetched synchronously, stored
        // in ConfigManager, and its tags are used; the current thread blocks until the request
        // ends.
        if (chatTags==null|| chatTags.isEmpty()) {
            RestClientBuilder bd = RestClient.builder();
            bd.setUrl("/matche/common/commonApi/AppStart");
            bd.setParams(null);
            ConfigInfo configInfo = (ConfigInfo) bd.buildSync(ConfigInfo.class).execute();
            ConfigManager.getInstance().setConfigInfo(configInfo);
            chatTags = configInfo.chatTags;
        }
        // Returns the first tag with a matching id, or null when none matches.
        if (chatTags!=null) {
            for (int i = 0; i < chatTags.size(); i++) {
                ChatTag chatTag = chatTags.get(i);
                if (chatTag.getId() == id) {
                    return chatTag;
                }
            }
        }
        return null;
    }


}
