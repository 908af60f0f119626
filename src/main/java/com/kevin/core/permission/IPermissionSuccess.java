/*
 * Callback run when a permission request succeeds; it takes no arguments.
 */
package com.kevin.core.permission;

public interface IPermissionSuccess {
    void onSuccess();
}
