package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Data of /matche.message/messageApi/translate: the translations, in the order of the texts sent.
 */
public class MessageTranslateResult {
    @SerializedName("translate_list")
    private String[] translateList;

    public String[] getTranslateList() {
        return translateList;
    }
}
