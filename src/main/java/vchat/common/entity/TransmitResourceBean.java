/*
 * Wraps a forwarded item for the share screen. Each public constructor sets exactly one of the two
 * fields and leaves the other null, and a getter returning non-null shows which kind was given.
 * The message crosses the Parcel as a Parcelable, while the local resource uses Java serialization
 * inside the same Parcel. LocalResource and its nested holders are plain Serializable data with
 * public or getter-only fields.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.GifMessageBean;

/**
 * What the share screen is asked to send: a message already sent (forwarded as it is), or a
 * local resource (text, image, video or GIF, or a group card). Passed to that screen by route.
 */
public class TransmitResourceBean implements Parcelable {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both writers accept null, so the unset side is written as null and comes back null from
        // the Parcel constructor.
        dest.writeParcelable(this.resourceNet, flags);
        dest.writeSerializable(this.resourceLocal);
    }

    protected TransmitResourceBean(Parcel in) {
        // The DisplayMessage class loader lets the Parcel find that class's CREATOR when the bean
        // is read in another component.
        this.resourceNet = in.readParcelable(DisplayMessage.class.getClassLoader());
        // readSerializable rebuilds the whole LocalResource tree, so every object it reaches must
        // be Serializable, including a video's GifMessageBean, or writing the parcel fails.
        this.resourceLocal = (LocalResource) in.readSerializable();
    }

    public static final Creator<TransmitResourceBean> CREATOR = new Creator<TransmitResourceBean>() {
        @Override
        public TransmitResourceBean createFromParcel(Parcel source) {
            return new TransmitResourceBean(source);
        }

        @Override
        public TransmitResourceBean[] newArray(int size) {
            return new TransmitResourceBean[size];
        }
    };

    public static class LocalResource implements Serializable {
        private TextLocal textLocal;
        private ImageLocal imageLocal;
        private VideoLocal videoLocal;
        /**
         * Left at 0 by the text constructor, while the long constructor sets only this field and
         * leaves all three resource holders null.
         */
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
