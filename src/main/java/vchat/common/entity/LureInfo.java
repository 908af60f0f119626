package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import vchat.common.greendao.user.UserBase;

/**
 * Data of /matche/user/userApi/GetTimeLimitedOffer: a time-limited VIP offer with its product,
 * cover videos, users to pair with and online users to greet with a message.
 */
public class LureInfo {
    @SerializedName("covers")
    private Covers covers;
    @SerializedName("product")
    private ProductInfo product;
    @SerializedName("msg_content")
    private String msgContent;
    @SerializedName("random_match_users")
    private List<OnlineUser> randomMatchUsers;
    @SerializedName("recommend_users")
    private List<OnlineUser> recommendUsers;

    public Covers getCovers() {
        return covers;
    }

    public ProductInfo getProduct() {
        return product;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public List<OnlineUser> getRandomMatchUsers() {
        return randomMatchUsers;
    }

    public List<OnlineUser> getRecommendUsers() {
        return recommendUsers;
    }

    public static class Covers {
        @SerializedName("cover_users")
        private ArrayList<LureCoverUsers> coverUsers;

        public ArrayList<LureCoverUsers> getCoverUsers() {
            return coverUsers;
        }
    }

    /**
     * An online user the offer's message can go to; the user picks them in a list.
     */
    public static class OnlineUser extends UserBase {
        private transient boolean selected;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
