/*
 * Describes a room's adventure game as Gson parses it from JSON: a name, optional rules, an icon,
 * a pool of questions and a gift. AdventureConfig also holds one piece of mutable state, the
 * current question. That question stays null until drawQuestion picks one at random from the pool,
 * and getCurQuestion reads it back. Equality, hashing and toString cover every field, so an
 * AdventureConfig's equality and hash change once a question is drawn.
 */
package vchat.common.voice

import com.google.gson.annotations.SerializedName
import vchat.common.entity.GiftBean

/**
 * Equality and hash depend only on the adventure config, so two configs match exactly when their
 * AdventureConfig values match.
 */
class RoomGameConfig(@SerializedName("adventure") val adventure: AdventureConfig) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RoomGameConfig) return false
        if (adventure != other.adventure) return false
        return true
    }

    override fun hashCode(): Int = adventure.hashCode()

    override fun toString(): String = "RoomGameConfig(adventure=$adventure)"

    class AdventureConfig(
        @SerializedName("name")
        val name: String,
        @SerializedName("rules")
        val rules: List<String>?,
        @SerializedName("icon")
        val icon: String,
        @SerializedName("question")
        val questions: List<Question>,
        @SerializedName("gift")
        val gift: GiftBean
    ) {
        /**
         * Null until the first drawQuestion call; each later draw overwrites it.
         */
        private var curQuestion: Question? = null

        /**
         * random() throws NoSuchElementException when the question list is empty; otherwise the
         * same question can come up on different draws.
         */
        fun drawQuestion(): Question = questions.random().also { curQuestion = it }
        fun getCurQuestion(): Question? = curQuestion

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AdventureConfig) return false
            if (name != other.name) return false
            if (rules != other.rules) return false
            if (icon != other.icon) return false
            if (questions != other.questions) return false
            if (gift != other.gift) return false
            if (getCurQuestion() != other.getCurQuestion()) return false
            return true
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + (rules?.hashCode() ?: 0)
            result = 31 * result + icon.hashCode()
            result = 31 * result + questions.hashCode()
            result = 31 * result + gift.hashCode()
            // Kotlin's hashCode on a nullable value gives 0 while no question has been drawn.
            result = 31 * result + getCurQuestion().hashCode()
            return result
        }

        override fun toString(): String {
            return "AdventureConfig(name=$name, rules=$rules, icon=$icon, questions=$questions, gift=$gift, curQuestion=${getCurQuestion()})"
        }

        class Question(
            @SerializedName("id")
            val id: Int,
            @SerializedName("content")
            val content: String
        ) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Question) return false
                if (id != other.id) return false
                if (content != other.content) return false
                return true
            }

            override fun hashCode(): Int {
                var result = id
                result = 31 * result + content.hashCode()
                return result
            }

            override fun toString(): String {
                // The text form labels content as "question".
                return "Question(id=$id, question=$content)"
            }
        }
    }
}
