/*
 * Carries a room message tagged GAME_HEART_END_NOTIFY, holding an integer end type and an optional
 * WheelGame. The message moves as UTF-8 JSON through encode and the byte-array constructor, which
 * share the keys end_type and end_info. It moves through a Parcel via writeToParcel and the Parcel
 * constructor, which must read and write the fields in the same order.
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

import vchat.common.entity.WheelGame;

@MessageTag(value = "GAME_HEART_END_NOTIFY",flag = 0)
@Keep
public class ImWheelGameStartBean extends BaseRoomMessageBean {


    public ImWheelGameStartBean() {
    }

    /**
     * Returns end_type; this getter name is the public way to read the end type.
     */
    public int getType() {
        return end_type;
    }

    int  end_type;

    public WheelGame getGameInfo() {
        return end_info;
    }

    protected WheelGame end_info;

    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();

        try {

            jsonObj.put("end_type", end_type);
            // The game is serialized with Gson and re-parsed into a JSONObject so it nests as an
            // object; a null game drops the key, and decoding then leaves end_info null.
            if (end_info !=null) {
                String json = GsonUtil.toJson(end_info);
                JSONObject user = new JSONObject(json);
                jsonObj.putOpt("end_info", user);

            }
        } catch (Exception e) {
            Log.e("JSONException", e.getMessage());
        }

        try {

            // Null is returned only if the string cannot be turned into UTF-8 bytes.
            return jsonObj.toString().getBytes("UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final Parcelable.Creator<ImWheelGameStartBean> CREATOR = new Parcelable.Creator<ImWheelGameStartBean>() {
        @Override
        public ImWheelGameStartBean createFromParcel(Parcel source) {
            return new ImWheelGameStartBean(source);
        }

        @Override
        public ImWheelGameStartBean[] newArray(int size) {
            return new ImWheelGameStartBean[size];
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
        dest.writeInt(end_type);
        // The order is int first, then the game, matching the Parcel constructor; changing one
        // side alone would misread the parcel.
        dest.writeParcelable(end_info, flags);

    }

    public ImWheelGameStartBean(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // Missing keys keep 0 and null; any exception is logged with the rest of the keys left
            // unread, so end_type may be set while end_info is not.
            if (jsonObject.has("end_type")) {
                end_type = jsonObject.optInt("end_type");

            }
            if (jsonObject.has("end_info")) {
                end_info = GsonUtil.fromJson(jsonObject.getJSONObject("end_info").toString(), WheelGame.class);

            }

        } catch (Exception e) {
            Logger.d("qchat", e);
        }
    }

    protected ImWheelGameStartBean(Parcel in) {

        end_type = in.readInt();
        this.end_info = in.readParcelable(WheelGame.class.getClassLoader());
    }
}
