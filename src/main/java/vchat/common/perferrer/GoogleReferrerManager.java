/*
 * Keeps one referrer string in the shared KlCore configuration map, through a lazily created
 * singleton: saveReferrer stores it, getReferrer reads it back cast to String, and clearReferrer
 * removes it.
 */
package vchat.common.perferrer;

import com.kevin.core.app.KlCore;

public class GoogleReferrerManager {

    private static final class Holder{
        public static final GoogleReferrerManager INSTANCE =new GoogleReferrerManager();
    }

    public static GoogleReferrerManager getInstance(){
        return Holder.INSTANCE;
    }


    public String getReferrer(){
        return (String) KlCore.getConfigurations().get("KEY_SHARE_REFERRER");
    }

    public void clearReferrer(){
        KlCore.getConfigurations().remove("KEY_SHARE_REFERRER");
    }

    public void saveReferrer(String referrer){
        KlCore.getConfigurations().put("KEY_SHARE_REFERRER",referrer);
    }

}
