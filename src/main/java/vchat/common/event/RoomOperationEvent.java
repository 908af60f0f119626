/*
 * Describes an operation in a room: the room id, the RoomOperation, an integer operation type and
 * the user involved. The room id, operation and user are filled through setters.
 */
package vchat.common.event;

import vchat.common.entity.RoomUser;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.RoomOperation;

public class RoomOperationEvent {

    RoomUser user;

    long roomId;
    RoomOperation operation;
    int operationType;

    public void setOperation(RoomOperation operation) {
        this.operation = operation;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getOperationType() {
        return operationType;
    }

    /**
     * Declared to return UserBase but hands back the stored RoomUser, so callers that need
     * RoomUser members must cast.
     */
    public UserBase getUser() {
        return user;
    }

    public RoomOperation getOperation() {
        return operation;
    }

    public void setUser(RoomUser user) {
        this.user = user;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }
}
