package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Video effects by category; each tool is a filter with its bundle file (an empty bundle is the
 * plain, unfiltered entry).
 */
public class EffectBean {
    @SerializedName("cate_list")
    private List<CateListBean> cate_list;

    public static class CateListBean {
        @SerializedName("tools")
        private List<ToolsBean> tools;

        public static class ToolsBean {
            @SerializedName("name")
            private String name;
            @SerializedName("icon")
            private String icon;
            @SerializedName("bundle")
            private String bundle;

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getBundle() {
                return bundle;
            }
        }
    }
}
