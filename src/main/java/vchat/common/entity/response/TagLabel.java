package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An interest tag offered when there are no groups to recommend. Passed to the interest screen in
 * an Intent.
 */
public class TagLabel implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
}
