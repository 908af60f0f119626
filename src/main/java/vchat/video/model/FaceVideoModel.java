/*
 * Model for the face-video contract; it declares no state or behaviour of its own.
 */
package vchat.video.model;

import vchat.video.contract.FaceVideoContract;

public class FaceVideoModel implements FaceVideoContract.Model {
}
