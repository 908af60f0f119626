/*
 * Callback given the list of permissions that a request did not get.
 */
package com.kevin.core.permission;

import java.util.List;

public interface IPermissionFailed {
    void onFailed(List<String> permissionList);
}
