/*
 * Callback with one method for a granted permission and one for a refused permission.
 */
package vchat.common.floatwindow;

public interface PermissionListener {
    void onSuccess();
    void onFailure();
}
