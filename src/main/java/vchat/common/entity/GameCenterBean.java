/*
 * Holds a list of game entries, each with a category and sub-category, an icon URL, an H5 address
 * and an AdapterAdPresenter.AdContent. It is a plain data container with getters and setters and
 * no logic.
 */
package vchat.common.entity;

import java.util.List;

import vchat.common.ad.AdapterAdPresenter;

public class GameCenterBean {
    private List<GameInfo> list;

    public List<GameInfo> getList() {
        return list;
    }

    public void setList(List<GameInfo> list) {
        this.list = list;
    }

    /**
     * GameInfo is a non-static inner class, so each instance keeps a reference to an enclosing
     * GameCenterBean and has to be created through one.
     */
    public class GameInfo {
        private int category;
        private String icon_url;
        private AdapterAdPresenter.AdContent adContent;
        private int sub_category;
        private String h5_address;

        public AdapterAdPresenter.AdContent getAdContent() {
            return adContent;
        }

        public int getCategory() {
            return category;
        }

        public String getH5_address() {
            return h5_address;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public int getSub_category() {
            return sub_category;
        }

        public void setAdContent(AdapterAdPresenter.AdContent adContent) {
            this.adContent = adContent;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public void setH5_address(String h5_address) {
            this.h5_address = h5_address;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setSub_category(int sub_category) {
            this.sub_category = sub_category;
        }
    }
}
