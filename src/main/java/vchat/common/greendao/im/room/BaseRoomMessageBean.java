package vchat.common.greendao.im.room;

import io.rong.imlib.model.MessageContent;

/**
 * A message of a voice room or night club, sent to the room's chat room.
 */
public abstract class BaseRoomMessageBean extends MessageContent {
}
