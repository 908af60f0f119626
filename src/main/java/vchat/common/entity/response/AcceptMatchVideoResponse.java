package vchat.common.entity.response;

/**
 * Data of /matche/user/userApi/VideoMatchAccept; the caller reads nothing from it.
 */
public class AcceptMatchVideoResponse {
}
