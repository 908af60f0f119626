package vchat.common.entity.response;

/**
 * Data of /matche/voiceRoom/voiceRoomApi/ApplySit; the caller reads nothing from it.
 */
public class ApplySeatBeanResponse {
}
