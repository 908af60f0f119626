package vchat.common.im.bean;

import io.rong.imlib.model.MessageContent;

import vchat.common.entity.RoomUser;
import vchat.common.entity.WebLink;
import vchat.common.voice.Adventure;

/**
 * A row of a voice room's message list. type picks the row: a message of the room (content), a
 * notice (textContent, notifyAction), a web link, an adventure game, or a wheel game winner.
 */
public class RoomMessage {

    private int type;
    private MessageContent content;
    private String textContent;
    private int notifyAction;
    private WebLink mWebLink;
    private Adventure adventure;
    private RoomUser user;
    private long winDiamond;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MessageContent getMessageContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    /**
     * The notice text of a notice row.
     */
    public String getNtfMessage() {
        return textContent;
    }

    public int getNotifyAction() {
        return notifyAction;
    }

    public void setNotifyAction(int notifyAction) {
        this.notifyAction = notifyAction;
    }

    public WebLink getWebLink() {
        return mWebLink;
    }

    public void setmWebLink(WebLink webLink) {
        this.mWebLink = webLink;
    }

    public Adventure getAdventure() {
        return adventure;
    }

    public void setAdventure(Adventure adventure) {
        this.adventure = adventure;
    }

    public RoomUser getUser() {
        return user;
    }

    public void setUser(RoomUser user) {
        this.user = user;
    }

    public long getWinDiamond() {
        return winDiamond;
    }

    public void setWinDiamond(long winDiamond) {
        this.winDiamond = winDiamond;
    }
}
