/*
 * Holds one seat's id, open flag, mic status, owner flag and occupant, with equality, hashing and
 * toString over all five fields.
 */
package vchat.common.voice

import vchat.common.entity.RoomUser

/**
 * The JvmName getters give Java the names getSeatId and getIsOpen for these snake_case fields.
 */
class SeatInfo(@get:JvmName("getSeatId") val seat_id: Int,
               @get:JvmName("getIsOpen") var is_open: Int,
               var status: Int,
               var is_owner: Int,
               var user: RoomUser?) {

    /** The names Java callers use: is_open, status (the mic) and is_owner. */
    var openStatus: Int
        get() = is_open
        set(value) {
            // The aliases store nothing of their own, so writing openStatus changes is_open and
            // with it the seat's equality and hash.
            is_open = value
        }

    /**
     * Reads and writes status directly, with no check on the value.
     */
    var micStatus: Int
        get() = status
        set(value) {
            status = value
        }

    var seatFlag: Int
        get() = is_owner
        set(value) {
            is_owner = value
        }

    /**
     * A seat matches only when its occupant is equal by RoomUser's own equals. Two empty seats
     * match on the other four fields alone.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SeatInfo) return false

        if (seat_id != other.seat_id)
            return false
        if (is_open != other.is_open)
            return false
        if (status != other.status)
            return false
        if (is_owner != other.is_owner)
            return false
        if (user != other.user)
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = seat_id
        result =
            31 * result + is_open.hashCode()
        result =
            31 * result + status.hashCode()
        result =
            31 * result + is_owner.hashCode()
        result =
            31 * result + (user?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SeatInfo(seat_id=$seat_id, is_open=$is_open, status=$status, is_owner=$is_owner, user=$user)"
    }
}
