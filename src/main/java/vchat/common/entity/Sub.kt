/*
 * Describes one gift entry parsed by Gson from JSON, with its name, icon, price, gift count and
 * effect or mark resources.
 */
package vchat.common.entity

import com.google.gson.annotations.SerializedName

/**
 * Each is_ flag arrives as an integer rather than a boolean, and every string property is declared
 * non-null.
 */
data class Sub(
    @SerializedName("effect_url")
    val effect_url: String,
    @SerializedName("game_effect_url")
    val game_effect_url: String,
    @SerializedName("gift_count")
    val gift_count: Int,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("is_effect")
    val is_effect: Int,
    @SerializedName("is_game_effect")
    val is_game_effect: Int,
    @SerializedName("is_mark")
    val is_mark: Int,
    @SerializedName("is_vip")
    val is_vip: Int,
    @SerializedName("mark_url")
    val mark_url: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: Int
)
