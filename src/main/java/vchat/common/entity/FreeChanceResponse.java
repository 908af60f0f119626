package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Data of /matche/user/userApi/FreeChance: a free call to a matched user. callType 1 is a video
 * call, 2 a call that first plays videoUrl; the call may last maxCallDuration and counts down
 * from countdownTime.
 */
public class FreeChanceResponse {
    @SerializedName("call_type")
    private int callType;
    @SerializedName("channel_id")
    private String channelId;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("max_call_duration")
    private int maxCallDuration;
    @SerializedName("countdown_time")
    private int countdownTime;

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getMaxCallDuration() {
        return maxCallDuration;
    }

    public void setMaxCallDuration(int maxCallDuration) {
        this.maxCallDuration = maxCallDuration;
    }

    public int getCountdownTime() {
        return countdownTime;
    }

    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }
}
