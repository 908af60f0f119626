package vchat.common.entity;

import java.io.Serializable;

import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.GifMessageBean;

/**
 * What the share screen is asked to send: a message already sent (forwarded as it is), or a
 * local resource (text, image, video or GIF, or a group card). Passed to that screen by route.
 */
public class TransmitResourceBean implements Serializable {
    private DisplayMessage resourceNet;
    private LocalResource resourceLocal;

    public TransmitResourceBean(DisplayMessage message) {
        this.resourceNet = message;
    }

    public TransmitResourceBean(LocalResource resource) {
        this.resourceLocal = resource;
    }

    public DisplayMessage getResourceNet() {
        return resourceNet;
    }

    public LocalResource getResourceLocal() {
        return resourceLocal;
    }

    public static class LocalResource implements Serializable {
        private TextLocal textLocal;
        private ImageLocal imageLocal;
        private VideoLocal videoLocal;
        private long groupId;

        public LocalResource(TextLocal textLocal) {
            this.textLocal = textLocal;
        }

        /**
         * The card of this group.
         */
        public LocalResource(long groupId) {
            this.groupId = groupId;
        }

        public TextLocal getTextLocal() {
            return textLocal;
        }

        public ImageLocal getImageLocal() {
            return imageLocal;
        }

        public VideoLocal getVideoLocal() {
            return videoLocal;
        }

        public long getGroupId() {
            return groupId;
        }

        public static class TextLocal implements Serializable {
            public String text;

            public TextLocal(String text) {
                this.text = text;
            }
        }

        public static class ImageLocal implements Serializable {
            public String imagePath;
            public String thumbnail;
        }

        /**
         * A video (sent from the local file or as a link) or a GIF.
         */
        public static class VideoLocal implements Serializable {
            public boolean isSendLocalFile;
            public String videoPath;
            public String thumbnailPath;
            public long videoDuration;
            public GifMessageBean gifMessageBean;
        }
    }
}
