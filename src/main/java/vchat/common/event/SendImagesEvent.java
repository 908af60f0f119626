/*
 * Holds one list of media contents by reference: getMediaList returns the same list that
 * setMediaList stored, so changes made through either are shared.
 */
package vchat.common.event;

import java.util.ArrayList;

import vchat.common.im.bean.MessageMediaContent;

public class SendImagesEvent {
    ArrayList<MessageMediaContent> mediaList;

    public void setMediaList(ArrayList<MessageMediaContent> mediaList) {
        this.mediaList = mediaList;
    }

    public ArrayList<MessageMediaContent> getMediaList() {
        return mediaList;
    }
}
