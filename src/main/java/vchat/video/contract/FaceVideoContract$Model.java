package vchat.video.contract;

/**
 * Model side of this contract; it declares no methods.
 */
public interface FaceVideoContract$Model {
}
