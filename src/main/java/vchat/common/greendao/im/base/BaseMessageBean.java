package vchat.common.greendao.im.base;

import io.rong.imlib.model.MessageContent;

import vchat.common.greendao.user.UserBase;

/**
 * A message without a file to upload: the IM client sends it as it is.
 */
public abstract class BaseMessageBean extends MessageContent {

    /** The other side of the conversation, set by the app when it handles the message; not sent. */
    public transient UserBase sendToContact;

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
