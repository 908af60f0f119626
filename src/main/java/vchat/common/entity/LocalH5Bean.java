/*
 * Gson alone fills this read-only bean through the SerializedName keys, so a getter returns null
 * when the response leaves its key out. There is no logic or setter; md5 and downloadUrl describe
 * the zip, and the other six strings are page paths within it.
 */
package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Data of /matche/common/commonApi/GetH5Package: the zip of the bundled H5 pages (its address and
 * md5) and the path of each page inside it.
 */
public class LocalH5Bean {
    @SerializedName("md5")
    private String md5;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("recommend")
    private String recommend;
    /**
     * The key set_cost maps to setCost; like the fields around it, it is a String path, not an
     * amount.
     */
    @SerializedName("set_cost")
    private String setCost;
    @SerializedName("recharge")
    private String recharge;
    @SerializedName("task_center")
    private String taskCenter;
    @SerializedName("vip")
    private String vip;
    @SerializedName("wallet")
    private String wallet;

    public String getMd5() {
        return md5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getSetCost() {
        return setCost;
    }

    public String getRecharge() {
        return recharge;
    }

    public String getTaskCenter() {
        return taskCenter;
    }

    public String getVip() {
        return vip;
    }

    public String getWallet() {
        return wallet;
    }
}
