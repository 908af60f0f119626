package vchat.common.im.bean;

/**
 * One recipient of a message sent to many: a conversation type and IM id, or a phone number whose
 * IM id is looked up first.
 */
public class SendMessageBean {

    public int type;
    public String targetId;
    public String phoneNumber;
}
