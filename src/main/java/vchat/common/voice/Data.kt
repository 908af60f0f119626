/*
 * Keeps package-level voice state: a lazily built map from category codes 1 to 5 to label string
 * resources, plus the mutable last room id and selected category.
 */
package vchat.common.voice

import vchat.common.R

val CATEGORY_MAP by lazy {
    hashMapOf(
        1 to R.string.voice_create_room_dialog_live_streams,
        2 to R.string.voice_create_room_dialog_make_friends,
        3 to R.string.voice_create_room_dialog_chatting,
        4 to R.string.voice_create_room_dialog_story_shows,
        5 to R.string.voice_create_room_dialog_blind_date
    )
}

var lastRoomId: Long = 0

var selectedCategory: Int? = null
