/*
 * Holds the upload credentials the server returns: access key, secret, security token, target file
 * name, endpoint, bucket and expiration. Gson maps them from the snake_case JSON keys given in
 * @SerializedName. equals and hashCode are written by hand over all seven fields, so two instances
 * are equal only when every field matches.
 */
package vchat.common.manager

import com.google.gson.annotations.SerializedName

/**
 * 上传凭证信息
 */
internal class TokenInfo(
        /**
         * 凭证accessKeyId
         */
        @SerializedName("access_key")
        val accessKey: String,

        /**
         * 凭证accessKeySecret
         */
        @SerializedName("access_secret")
        val accessSecret: String,

        /**
         * 凭证token
         */
        @SerializedName("security_token")
        val securityToken: String,

        /**
         * 上传的文件名
         */
        @SerializedName("file_name")
        val fileName: String,

        /**
         * 上传服务地址
         */
        @SerializedName("endpoint")
        val endpoint: String,

        /**
         * 上传到的目标bucket
         */
        @SerializedName("bucket_name")
        val bucketName: String,

        /**
         * 凭证过期时间
         */
        @SerializedName("expiration")
        val expiration: Long) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null and objects of any other type are never equal.
        if (other !is TokenInfo) return false

        if (accessKey != other.accessKey) return false
        if (accessSecret != other.accessSecret) return false
        if (securityToken != other.securityToken) return false
        if (fileName != other.fileName) return false
        if (endpoint != other.endpoint) return false
        if (bucketName != other.bucketName) return false
        if (expiration != other.expiration) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields in declaration order with the usual multiplier of 31, which keeps
        // hashing consistent with equals.
        var result = accessKey.hashCode()
        result = 31 * result + accessSecret.hashCode()
        result = 31 * result + securityToken.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + endpoint.hashCode()
        result = 31 * result + bucketName.hashCode()
        result = 31 * result + expiration.hashCode()
        return result
    }

    override fun toString(): String {
        // Each field is labelled with its JSON key instead of its property name.
        return "TokenInfo(access_key=$accessKey, access_secret=$accessSecret, security_token" +
                "=$securityToken, file_name=$fileName, endpoint=$endpoint, bucket_name=$bucketName," +
                " expiration=$expiration)"
    }


}
