/*
 * Holds the singleton that fetches the voice room's daily time window from the server and wraps it
 * in a TimeObj. fetchConfig runs a synchronous RestClient request, parses the body into Res/Data,
 * builds a TimeObj and caches it, and getTimeObj returns that cache until the next fetch. TimeObj
 * anchors the server clock to SystemClock.elapsedRealtime at creation, so later queries can
 * estimate the current server time without another request. It then reduces that time to a time of
 * day to compare with the window's start and end. Listener registration is checked to be on the
 * main thread, and server close notices go out as a VoiceTimeEvent over EventBus.
 */
package vchat.common.agora

import android.os.SystemClock
import com.google.gson.annotations.SerializedName
import com.kevin.core.http.net.IOriginal
import com.kevin.core.http.net.RestClient
import com.kevin.core.utils.LogUtil
import com.kevin.core.utils.ThreadChecker
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import org.greenrobot.eventbus.EventBus
import vchat.common.mvp.ISingleTask

class VoiceTimeManager private constructor() : ISingleTask {

    /**
     * Listeners are held weakly, so registering a listener does not keep that object reachable.
     */
    private val listeners = ArrayList<WeakReference<VoiceTimeListener>>()
    /**
     * Last config built by fetchConfig; stays null until a fetch completes.
     */
    private var currentTimeObj: TimeObj? = null

    fun getTimeObj(): TimeObj? {
        return currentTimeObj
    }

    fun addVoiceTimeListener(listener: VoiceTimeListener) {
        LogUtil.d("yaocheng", "[addVoiceTimeListener]")
        // The list has no lock of its own; both add and remove are checked to run on the main
        // thread.
        ThreadChecker.checkMainThread()
        this.listeners.add(WeakReference(listener))
    }

    fun removeVoiceTimeListener(listener: VoiceTimeListener) {
        LogUtil.d("yaocheng", "[removeVoiceTimeListener]")
        ThreadChecker.checkMainThread()
        // Matches by referent equality and takes the last match, so a listener added twice needs
        // two removals.
        val reference: WeakReference<VoiceTimeListener>? = this.listeners.findLast { it.get() == listener }
        if (reference != null) {
            listeners.remove(reference)
        }
    }

    fun onServerNotifyClose() {
        LogUtil.d("yaocheng", "onServerNotifyClose")
        // Type 0 marks the close notice for subscribers of VoiceTimeEvent.
        EventBus.getDefault().post(VoiceTimeEvent(0))
    }

    protected fun finalize() {
        LogUtil.d("yaocheng", "finalize$this")
    }


    /**
     * The request runs synchronously on the calling thread. currentTimeObj is assigned only after
     * TimeObj is built, so if execute or parsing throws, the previous value stays.
     */
    fun fetchConfig(): TimeObj {
        val restClient = RestClient.builder().apply {
            setUrl("/matche/voiceRoom/voiceRoomApi/GetConfig")
        }.buildSync(Res::class.java).execute()
        // TimeObj reads res.data eagerly, so a body without data throws
        // UninitializedPropertyAccessException here, before the cache is updated.
        val timeObj = TimeObj(restClient)
        currentTimeObj = timeObj
        return timeObj
    }

    interface VoiceTimeListener

    class TimeObj(res: Res) {
        /**
         * Elapsed-realtime reading taken together with the server time; currentServerTime measures
         * from this anchor.
         */
        private val createdElapsed: Long
        private val startTime: Long
        private val endTime: Long
        private val serverTime: Long
        val cartoonUrl: String = res.data.cartoonFileUrl
        val recommendEntrance: String = res.data.recommendEntrance

        init {
            createdElapsed = SystemClock.elapsedRealtime()
            // Start and end arrive in seconds and are scaled to ms. They are compared with the
            // time of day (mod 86400000), so they act as offsets within a day: 72000 becomes
            // 72,000,000 ms, which is 20:00.
            startTime = res.data.roomStartTime.toLong() * 1000
            endTime = res.data.roomEndTime.toLong() * 1000
            // time is also in seconds; scaling keeps every field in milliseconds.
            serverTime = res.time * 1000
            logTimes()
        }

        /**
         * Server time at creation plus the monotonic time elapsed since then, so changes to the
         * device wall clock do not shift it; e.g. serverTime 1,000,000 with 5,000 ms elapsed gives
         * 1,005,000.
         */
        private fun currentServerTime(): Long {
            return SystemClock.elapsedRealtime() - createdElapsed + serverTime
        }

        fun logTimes() {
            // Start and end are day offsets, so they go through formatDuration; the current time
            // is an absolute instant, so it is formatted as a date.
            LogUtil.d(
                "yaocheng",
                "start[" + formatDuration(startTime) + "] end[" + formatDuration(endTime) + "] cur[" + format.format(
                    Date(
                        currentServerTime()
                    )
                ) + "]"
            )
        }

        /**
         * Returns the ms until the next boundary: until the window opens when outside it, or until
         * it closes when inside it. Normal windows (end >= start) and windows wrapping past
         * midnight (end < start) take separate branches.
         */
        fun getRemainingTime(): Long {
            val startTime2 = startTime
            val endTime2 = endTime
            val milliSecondsPerDay = 86400000
            val currentTime: Long = currentServerTime() % milliSecondsPerDay
            if (endTime2 >= startTime2) {
                if (currentTime < startTime2) {
                    return startTime2 - currentTime
                }
                // After today's window has closed, the next opening is tomorrow's start; e.g.
                // start 10:00, end 12:00, now 13:00 gives 24h - 3h = 21h.
                return if (currentTime > endTime2) {
                    (milliSecondsPerDay - (currentTime - startTime2))
                } else {
                    endTime2 - currentTime
                }
            } else if (currentTime < startTime2) {
                return if (currentTime > endTime2) {
                    startTime2 - currentTime
                } else {
                    endTime2 - currentTime
                }
            } else {
                // At or after start in a wrapping window, the close is tomorrow's end; e.g. at
                // 23:00 the result is 2h + 1h = 3h.
                return endTime2 + (milliSecondsPerDay - currentTime)
            }
        }

        fun isInActiveWindow(): Boolean {
            val startTime2 = startTime
            val endTime2 = endTime
            val curTime = currentServerTime() % 86400000
            // A normal window includes both bounds; a wrapping window is open after start or
            // before end, and excludes the exact boundary instants.
            return if (endTime2 >= startTime2) {
                startTime2 <= curTime && endTime2 >= curTime
            } else {
                endTime2 > curTime || startTime2 < curTime
            }
        }

        fun getProgress(): Float {
            val startTime2 = startTime
            val endTime2 = endTime
            var calEndTime = endTime2
            // end <= start is treated as wrapping past midnight, so a full day is added to end.
            if (endTime2 <= startTime2) {
                calEndTime += 86400000
            }
            // Length of the closed gap between windows; e.g. start 20:00, end 22:00 gives 24h - 2h
            // = 22h.
            val duration: Long = 86400000 - (calEndTime - startTime2)
            // Inside the window the progress is 1. Outside it is the share of the gap still
            // remaining; e.g. 11h left of a 22h gap gives 0.5.
            return if (isInActiveWindow()) {
                1f
            } else (getRemainingTime().toDouble() / duration.toDouble()).toFloat()
        }

        companion object {
            /**
             * Splits ms into whole hours, minutes and seconds without zero padding; e.g.
             * 72,065,000 becomes 20:1:5.
             */
            fun formatDuration(ms: Long): String {
                var ms = ms
                ms /= 1000
                val hours = ms / 3600
                ms = ms % 3600
                val minutes = ms / 60
                ms = ms % 60
                return "$hours:$minutes:$ms"
            }

            /**
             * One formatter, created on first use, is shared by every TimeObj; it uses the default
             * time zone.
             */
            private val format: SimpleDateFormat by lazy { SimpleDateFormat("yyyyMMddHHmm") }
        }
    }

    /**
     * Top-level response body; Gson fills data and time by reflection, despite the private
     * setters.
     */
    class Res : IOriginal {

        @SerializedName("data")
        lateinit var data: Data
            private set

        @SerializedName("time")
        var time: Long = 0
            private set

        // Null while the field has not been set
        private fun dataOrNull(): Data? = if (this::data.isInitialized) data else null

        /**
         * Uses dataOrNull, so two instances whose data was never set compare equal when time
         * matches, rather than throwing.
         */
        override fun equals(other: Any?): Boolean {
            if (this !== other) {
                if (other is Res) {
                    if (dataOrNull() == other.dataOrNull()) {
                        if (time == other.time) {
                            return true
                        }
                    }
                }
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            // Unset data contributes 0, matching how equals treats it.
            val div: Int = dataOrNull()?.hashCode() ?: 0
            return div * 31 + java.lang.Long.hashCode(this.time)
        }

        override fun toString(): String {
            return "Res(data=${dataOrNull()}, time=${this.time})"
        }
    }


    /**
     * Config payload with times as Int seconds; TimeObj reads start, end and the two strings.
     */
    class Data {

        @SerializedName("room_start_time")
        var roomStartTime: Int = 0
            private set

        @SerializedName("room_end_time")
        var roomEndTime: Int = 0
            private set

        @SerializedName("room_notify_time")
        private var roomNotifyTime: Int = 0

        @SerializedName("cartoon_file_url")
        lateinit var cartoonFileUrl: String
            private set

        @SerializedName("recommend_entrance")
        lateinit var recommendEntrance: String
            private set

        @SerializedName("distance_room_notice")
        private var distanceRoomNotice: Int = 0

        // Null while the field has not been set
        private fun cartoonFileUrlOrNull(): String? =
            if (this::cartoonFileUrl.isInitialized) cartoonFileUrl else null

        // Null while the field has not been set
        private fun recommendEntranceOrNull(): String? =
            if (this::recommendEntrance.isInitialized) recommendEntrance else null

        /**
         * All six fields take part, and unset lateinit strings compare as null.
         */
        override fun equals(other: Any?): Boolean {
            if (this !== other) {
                if (other is Data) {
                    if (this.roomStartTime == other.roomStartTime) {
                        if (this.roomEndTime == other.roomEndTime) {
                            if (this.roomNotifyTime == other.roomNotifyTime) {
                                if (this.cartoonFileUrlOrNull() == other.cartoonFileUrlOrNull()) {
                                    if (this.recommendEntranceOrNull() == other.recommendEntranceOrNull()) {
                                        if (this.distanceRoomNotice == other.distanceRoomNotice) {
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return false
            }
            return true
        }

        /**
         * Standard multiply-by-31 combination over the same six fields as equals; unset strings
         * hash to 0.
         */
        override fun hashCode(): Int {
            var div: Int = java.lang.Integer.hashCode(this.roomStartTime) * 31 + java.lang.Integer.hashCode(
                roomEndTime
            )
            val div2 =
                (((div * 31 + java.lang.Integer.hashCode(roomNotifyTime)) * 31) + (this.cartoonFileUrlOrNull()?.hashCode() ?: 0)) * 31
            // div is reused here to hold the recommendEntrance hash.
            div = this.recommendEntranceOrNull()?.hashCode() ?: 0
            return (div2 + div) * 31 + java.lang.Integer.hashCode(this.distanceRoomNotice)
        }

        override fun toString(): String {
            return "Data(room_start_time=${this.roomStartTime}, room_end_time=${this.roomEndTime}, room_notify_time=${this.roomNotifyTime}, cartoon_file_url=${this.cartoonFileUrlOrNull()}, recommend_entrance=${this.recommendEntranceOrNull()}, distance_room_notice=${this.distanceRoomNotice})"
        }
    }

    companion object {
        /**
         * A synchronized lazy creates one manager even if first getInstance calls race; the
         * private constructor makes this the only way to obtain one.
         */
        private val instanceLazy =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                // Inside this lambda, $this refers to the companion object, not to the manager
                // being created.
                LogUtil.d("yaocheng", "timeManagercreate$this")
                VoiceTimeManager()
            }

        @JvmStatic
        fun getInstance(): VoiceTimeManager = instanceLazy.value

    }
}
