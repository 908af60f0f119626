package vchat.faceme.message.contract;

import vchat.common.mvp.ForegroundView;
import vchat.faceme.message.bean.EffectInfo;

public interface NewRecordContract$View extends ForegroundView {
	/**
	 * The only callback, which hands the view one EffectInfo.
	 */
	void showEffect(EffectInfo effectInfo);
}
