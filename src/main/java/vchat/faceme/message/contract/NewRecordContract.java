/*
 * Contract for the recorder screen, whose view shows the effects to choose from.
 */
package vchat.faceme.message.contract;

import vchat.common.mvp.ForegroundView;
import vchat.faceme.message.bean.EffectInfo;

public interface NewRecordContract {

    interface Presenter {
    }

    interface View extends ForegroundView {
    	void showEffect(EffectInfo effectInfo);
    }
}
