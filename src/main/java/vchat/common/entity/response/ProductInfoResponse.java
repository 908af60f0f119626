/*
 * Holds the one ProductInfo Gson parses from the "info" key; getInfo returns null when that key is
 * absent.
 */
package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import vchat.common.entity.ProductInfo;

/**
 * Data of /matche.paycenter/payCenterApiH5/getProductById.
 */
public class ProductInfoResponse {
    @SerializedName("info")
    private ProductInfo info;

    public ProductInfo getInfo() {
        return info;
    }
}
