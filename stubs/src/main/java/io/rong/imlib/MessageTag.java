/*
 * Stand-in for the RongCloud IM client's message type annotation (io.rong.imlib.MessageTag).
 * value is the object name a message type travels under; flag tells the stand-in client whether a
 * message of that type is kept in the local store (ISPERSISTED) and counted as unread (ISCOUNTED).
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {

    /** Neither kept nor counted: delivered to the listener only. */
    int NONE = 0;
    /** Kept in the local store. */
    int ISPERSISTED = 1;
    /** Kept and counted as unread when received. */
    int ISCOUNTED = 3;

    String value();

    int flag();
}
