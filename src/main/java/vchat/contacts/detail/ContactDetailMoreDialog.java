/*
 * Shows a full-width options sheet pinned to the bottom of the screen, with a cancel row that
 * dismisses it. The delete-friend row is hidden unless setShowDeleteFriend(true) was called before
 * onCreate runs, which happens when the dialog is first shown.
 */
package vchat.contacts.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import vchat.contacts.R;

public class ContactDetailMoreDialog extends AppCompatDialog {

    /**
     * Read only in onCreate, so changing it after the dialog has been created leaves the row as it
     * was.
     */
    private boolean showDeleteFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_dialog_more);
        final Window window = getWindow();
        // The window attributes are changed after setContentView and written back with
        // setAttributes: bottom gravity, parent width and content height.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        if(!showDeleteFriend){
            findViewById(R.id.del_friend).setVisibility(View.GONE);
        }

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    protected ContactDetailMoreDialog() {
        super(null);
    }

    public ContactDetailMoreDialog(Context context) {
        super(context);
    }

    public void setShowDeleteFriend(boolean showDeleteFriend) {
        this.showDeleteFriend = showDeleteFriend;
    }
}
