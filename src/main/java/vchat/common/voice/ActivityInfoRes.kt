/*
 * Gson-mapped record whose JSON keys icon, title, content, open_url and delay_second match its
 * property names one to one.
 */
package vchat.common.voice

import com.google.gson.annotations.SerializedName

data class ActivityInfoRes(
    @SerializedName("icon")
    var icon: String,
    @SerializedName("title")
    var title: String,
    @SerializedName("content")
    var content: String,
    @SerializedName("open_url")
    var open_url: String,
    @SerializedName("delay_second")
    var delay_second: Int
)
