/*
 * Wraps the AndPermission runtime-permission flow in static helpers that take plain callback
 * interfaces, any of which may be null and is then skipped. A request goes through AndPermission's
 * builder and skips any rationale step by resuming at once. It then reports to the success
 * callback on grant, or to the always-denied and failed callbacks on denial. The shorter overload
 * and the permission check both delegate, the first to the full request with no always-denied
 * handler.
 */
package com.kevin.core.permission;

import android.content.Context;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

@Deprecated
public class PermissionManager {

    public static void requestPermissions(final Context context, final IPermissionSuccess success, final IPermissionFailed failed,
                                          final IPermissionAlwaysDenied alwaysDenied, final String... permissions) {
        AndPermission.with(context)
                .runtime()
                .permission(permissions)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        // Resumes the request straight away, so no explanation is shown before the
                        // system prompt appears again.
                        executor.execute();
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(Object data) {
                        if (success != null) {
                            success.onSuccess();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> deniedPermissions) {
                        // The always-denied check runs over the whole requested list, not just
                        // deniedPermissions. When the handler returns true it has consumed the
                        // denial and failed is not called; otherwise failure is still reported.
                        if (AndPermission.hasAlwaysDeniedPermission(context, permissions) && alwaysDenied != null) {
                            if (alwaysDenied.onAlwaysDenied()) {
                                return;
                            }
                        }

                        if (failed != null) {
                            failed.onFailed(deniedPermissions);
                        }
                    }
                })
                .start();
    }

    /**
     * With no always-denied handler, every denial goes to failed.
     */
    public static void requestPermissions(final Context context, final IPermissionSuccess success, final IPermissionFailed failed, final String... permissions) {
        requestPermissions(context, success, failed, null, permissions);
    }

    public static boolean hasPermissions(final Context context, final String... permissions) {
        return AndPermission.hasPermissions(context, permissions);
    }
}
