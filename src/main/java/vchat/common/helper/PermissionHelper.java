package vchat.common.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.List;

import vchat.common.R;

/**
 * Asks for runtime permissions by group (android.permission-group.*) and reports the outcome to
 * the listeners set before requestPermissions.
 */
public class PermissionHelper {

    public interface PermissionSuccessListener {
        /**
         * @param permissionGroup the requested groups, joined by ","
         */
        void onPermissionGranted(String permissionGroup);
    }

    public interface PermissionFailListener {
        /**
         * @param permissionGroupList the requested groups, joined by ","
         * @param permissionFailList  the permissions not granted, joined by ","
         * @param type                {@link #DENIED}, or {@link #ALWAYS_DENIED} when the user chose
         *                            not to be asked again for one of them
         */
        void onPermissionDenied(String permissionGroupList, String permissionFailList, int type);
    }

    public static final int DENIED = 0;
    public static final int ALWAYS_DENIED = 1;

    private final Activity activity;
    private PermissionSuccessListener successListener;
    private PermissionFailListener failListener;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setPermissionSuccessListener(PermissionSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setPermissionFailListener(PermissionFailListener failListener) {
        this.failListener = failListener;
    }

    /**
     * Granted at once when every permission of the groups is held already; otherwise the system
     * asks the user. Without an activity (a detached screen) nothing happens.
     */
    public void requestPermissions(String... permissionGroups) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String groups = TextUtils.join(",", permissionGroups);
        final String[] permissions = permissionsOf(permissionGroups);
        if (permissions.length == 0 || AndPermission.hasPermissions(activity, permissions)) {
            onGranted(groups);
            return;
        }
        AndPermission.with(activity)
                .runtime()
                .permission(permissions)
                .onGranted(granted -> onGranted(groups))
                .onDenied(denied -> {
                    int type = AndPermission.hasAlwaysDeniedPermission(activity, denied) ? ALWAYS_DENIED : DENIED;
                    if (failListener != null) {
                        failListener.onPermissionDenied(groups, TextUtils.join(",", denied), type);
                    }
                })
                .start();
    }

    /**
     * Opens this app's page in the system settings, where the user can grant what was refused.
     */
    public void openPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The text of the dialog that asks the user to grant the groups in the settings, for example
     * "Please allow Camera, Microphone in Settings to continue."
     */
    public String getPermissionTips(String... permissionGroups) {
        List<String> names = new ArrayList<>();
        for (String group : permissionGroups) {
            String name = activity.getString(nameOf(group));
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return activity.getString(R.string.common_permission_tips, TextUtils.join(", ", names));
    }

    /**
     * The confirm button of that dialog: closes it and opens the settings.
     */
    public void handleConfirm(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        openPermissionSettings(activity);
    }

    private void onGranted(String groups) {
        if (successListener != null) {
            successListener.onPermissionGranted(groups);
        }
    }

    /**
     * The permissions of each group. A name that is not a known group is taken as a single
     * permission.
     */
    private static String[] permissionsOf(String... groups) {
        List<String> permissions = new ArrayList<>();
        for (String group : groups) {
            String[] members = membersOf(group);
            for (String permission : members) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
        return permissions.toArray(new String[0]);
    }

    private static int nameOf(String group) {
        switch (group) {
            case "android.permission-group.CAMERA":
                return R.string.common_permission_camera;
            case "android.permission-group.MICROPHONE":
                return R.string.common_permission_microphone;
            case "android.permission-group.PHONE":
                return R.string.common_permission_phone;
            default:
                return R.string.common_permission_storage;
        }
    }

    private static String[] membersOf(String group) {
        switch (group) {
            case "android.permission-group.CAMERA":
                return Permission.Group.CAMERA;
            case "android.permission-group.STORAGE":
                return Permission.Group.STORAGE;
            case "android.permission-group.MICROPHONE":
                return Permission.Group.MICROPHONE;
            case "android.permission-group.PHONE":
                // the SIM number is all the app reads of this group, and the only one it declares
                return new String[]{Permission.READ_PHONE_STATE};
            default:
                return new String[]{group};
        }
    }
}
