package vchat.video.contract;

/**
 * Presenter side of this contract; it declares no methods.
 */
public abstract interface FaceVideoContract$Presenter {
}
