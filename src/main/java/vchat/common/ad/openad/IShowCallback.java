/*
 * Single-method callback for the close of a shown ad.
 */
package vchat.common.ad.openad;

public interface IShowCallback {
    void onClosed();
}
