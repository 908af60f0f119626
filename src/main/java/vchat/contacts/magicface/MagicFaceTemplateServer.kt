/*
 * A Gson model of a template as the server sends it, mapping snake_case JSON keys onto properties;
 * MagicFaceTemplate copies it field by field.
 */
package vchat.contacts.magicface

import com.google.gson.annotations.SerializedName

data class MagicFaceTemplateServer(
    @SerializedName("id")
    var id: Long,
    @SerializedName("title")
    var title: String,
    @SerializedName("used_count")
    var usedCount: Long,
    @SerializedName("source")
    var source: String,
    @SerializedName("thumb")
    var thumb: String,
    @SerializedName("origin_url")
    var originUrl: String
) {
    /**
     * Prints the JSON key names, such as used_count, rather than the property names.
     */
    override fun toString(): String {
        return "MagicFaceTemplateServer(id=$id, title=$title, used_count=$usedCount, source=$source, thumb=$thumb, origin_url=$originUrl)"
    }
}
