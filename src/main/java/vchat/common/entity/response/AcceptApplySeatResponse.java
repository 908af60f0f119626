package vchat.common.entity.response;

/**
 * Data of /matche/voiceRoom/voiceRoomApi/ApplySet; the caller only checks that it came.
 */
public class AcceptApplySeatResponse {
}
