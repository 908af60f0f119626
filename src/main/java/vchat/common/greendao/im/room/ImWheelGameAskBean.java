/*
 * Carries a room message tagged GAME_HEART_START_ASK that holds an integer ask type and an
 * optional RoomUser. encode and the byte-array constructor convert it to and from UTF-8 JSON under
 * the keys ask_type and ask_user. writeToParcel and the Parcel constructor do the same for a
 * Parcel, using the same two fields in the same order.
 */
package vchat.common.greendao.im.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Keep;

import com.kevin.core.utils.GsonUtil;
import com.orhanobut.logger.Logger;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import vchat.common.entity.RoomUser;

/**
 * flag 0 is passed to the message tag as given; the tag string is the type name the message is
 * registered under.
 */
@MessageTag(value = "GAME_HEART_START_ASK",flag = 0)
@Keep
public class ImWheelGameAskBean extends BaseRoomMessageBean {


    public ImWheelGameAskBean() {
    }

    public int getAsk_type() {
        return ask_type;
    }

    int ask_type;
    public RoomUser getAsk_user() {
        return ask_user;
    }

    protected RoomUser ask_user;

    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("ask_type", ask_type);

            // The user goes through Gson and is re-parsed into a JSONObject so it nests as an
            // object, not a quoted string; a null user leaves the key out.
            if (ask_user != null) {
                String json = GsonUtil.toJson(ask_user);
                JSONObject user = new JSONObject(json);
                jsonObj.putOpt("ask_user", user);

            }

        } catch (Exception e) {
            Log.e("JSONException", e.getMessage());
        }

        try {

            // Returns null only when the string cannot be encoded; callers then get no payload.
            return jsonObj.toString().getBytes("UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final Parcelable.Creator<ImWheelGameAskBean> CREATOR = new Parcelable.Creator<ImWheelGameAskBean>() {
        @Override
        public ImWheelGameAskBean createFromParcel(Parcel source) {
            return new ImWheelGameAskBean(source);
        }

        @Override
        public ImWheelGameAskBean[] newArray(int size) {
            return new ImWheelGameAskBean[size];
        }
    };

    @Override
    public String toString() {

        return super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ask_type);
        // The Parcel constructor reads in this exact order, int then user, so the two must change
        // together.
        dest.writeParcelable(ask_user, flags);

    }

    public ImWheelGameAskBean(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // Absent keys keep the defaults, 0 and null; a parse error is logged and ends
            // decoding, so ask_type may be set while ask_user stays null.
            if (jsonObject.has("ask_type")) {
                ask_type = jsonObject.optInt("ask_type");

            }
            if (jsonObject.has("ask_user")) {
                ask_user = GsonUtil.fromJson(jsonObject.getJSONObject("ask_user").toString(), RoomUser.class);

            }

        } catch (Exception e) {
            Logger.d("qchat", e);
        }
    }

    protected ImWheelGameAskBean(Parcel in) {

        ask_type = in.readInt();
        this.ask_user = in.readParcelable(RoomUser.class.getClassLoader());
    }
}
