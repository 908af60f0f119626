package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import vchat.common.entity.ProductInfo;

/**
 * Data of /matche/user/userApi/GetAbTest: the product the test offers.
 */
public class GetProductBean {
    @SerializedName("product")
    private ProductInfo product;

    public ProductInfo getProduct() {
        return product;
    }
}
