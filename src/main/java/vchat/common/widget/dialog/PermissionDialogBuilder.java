/*
 * Returns a TipsDialog builder pre-filled for the storage-permission prompt: a fixed English title
 * and body, cancelable, a go-to-settings OK label and a null cancel text. Callers can adjust it
 * further before building.
 */
package vchat.common.widget.dialog;

import vchat.common.R;

public class PermissionDialogBuilder {
    public static TipsDialog.TipsDialogBuilder createStoragePermissionDialog() {
        TipsDialog.TipsDialogBuilder builder = TipsDialog.newBuilder();
        builder.setTitle("Access Permission");
        builder.setContent("Go to Settings to enable Storage permission");
        builder.setCancelable(true);
        builder.setOkTextRes(R.string.common_permission_dialog_go_settings);
        builder.setCancelText(null);
        return builder;
    }
}
