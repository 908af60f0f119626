package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A chat tag from the app config: a voice topic with example lines to read, lines sent for it
 * automatically, and the tip shown in lists. Passed to the recording screen in an Intent.
 */
public class ChatTag implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("description")
    private String description;
    @SerializedName("example")
    private List<String> example;
    @SerializedName("auto_list")
    private List<String> auto_list;
    @SerializedName("list_tips")
    private String listTips;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getExample() {
        return example;
    }

    public List<String> getAuto_list() {
        return auto_list;
    }

    public String getListTips() {
        return listTips;
    }
}
