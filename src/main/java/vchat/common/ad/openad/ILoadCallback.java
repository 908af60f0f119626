/*
 * Callback interface with one method for a finished load and one for a failed load.
 */
package vchat.common.ad.openad;

public interface ILoadCallback {
    void onLoaded();

    void onLoadFailed();
}
