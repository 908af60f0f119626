package com.kevin.core.permission;

public interface IPermissionAlwaysDenied {
    /**
     * @return true when the denial is handled here, so the failed callback is not called
     */
    boolean onAlwaysDenied();
}
