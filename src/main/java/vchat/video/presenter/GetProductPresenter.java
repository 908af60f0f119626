/*
 * Presenter for the product contract, adding nothing to its base class.
 */
package vchat.video.presenter;

import vchat.video.contract.GetProductContract;

public class GetProductPresenter extends GetProductContract.Presenter {
}
