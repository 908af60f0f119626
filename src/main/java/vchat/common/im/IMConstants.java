/*
 * Holds two shared action strings, "add_other" and "accept_other", for IM code to use.
 */
package vchat.common.im;

public class IMConstants {

    public static String addOtherAction = "add_other";
    public static String acceptOtherAction = "accept_other";

}
