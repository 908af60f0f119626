package vchat.video.contract;

import vchat.common.mvp.ForegroundView;

/**
 * Adds nothing beyond ForegroundView.
 */
public interface GetProductContract$View extends ForegroundView {
}
