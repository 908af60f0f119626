package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data of /matche/user/userApi/GetMcnNightClubRecord: the host's past club sessions.
 */
public class NightHistoryListBean {
    @SerializedName("history")
    private List<HistoryItem> history;

    public List<HistoryItem> getHistory() {
        return history;
    }

    /**
     * One session: start and end (server seconds) and the coins earned from gifts and from video.
     */
    public static class HistoryItem {
        @SerializedName("start_time")
        private long start_time;
        @SerializedName("end_time")
        private long end_time;
        @SerializedName("gift_x_coin")
        private long gift_x_coin;
        @SerializedName("video_x_coin")
        private long video_x_coin;

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public long getGift_x_coin() {
            return gift_x_coin;
        }

        public long getVideo_x_coin() {
            return video_x_coin;
        }
    }
}
