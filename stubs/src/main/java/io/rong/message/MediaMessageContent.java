/*
 * Stand-in for the RongCloud IM client's media message body (io.rong.message.MediaMessageContent):
 * a message with a file on this device (localPath) and on the file server (mediaUrl). The stand-in
 * client's sendMediaMessage uploads the local file to the backend stand-in when no mediaUrl is set
 * yet, as the real client uploads it to its file server.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public abstract class MediaMessageContent extends MessageContent {

    public abstract Uri getLocalPath();

    public abstract Uri getMediaUrl();

    public abstract void setMediaUrl(Uri mediaUrl);
}
