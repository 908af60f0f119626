/*
 * Stand-in for the RongCloud IM client's message body base class (io.rong.imlib.model.MessageContent).
 * A subclass carries @MessageTag, writes itself with encode() and is read back through its
 * constructor taking the encoded bytes (the stand-in client calls it for received messages).
 */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public abstract byte[] encode();
}
