/*
 * Stand-in for the RongCloud IM client's shared constants (io.rong.imlib.RongCommonDefine).
 */
package io.rong.imlib;

public class RongCommonDefine {

    /** Which side of a timestamp a history query reads: FRONT reads the messages before it. */
    public enum GetMessageDirection {
        FRONT
    }
}
