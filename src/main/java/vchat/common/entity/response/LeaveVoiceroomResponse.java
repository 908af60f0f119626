package vchat.common.entity.response;

/**
 * Data of LeaveVoiceRoom / CloseVoiceRoom; the caller reads nothing from it.
 */
public class LeaveVoiceroomResponse {
}
