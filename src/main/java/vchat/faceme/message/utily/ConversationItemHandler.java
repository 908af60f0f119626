/*
 * Handles long-press actions on a conversation list item: a popup menu anchored to the item view,
 * a confirmation dialog before deletion, and a stranger check that picks the dialog's warning
 * text. showItemPopup picks a one-action or two-action menu by unread count. It routes the tapped
 * position to deletion or pinning and reports each outcome back through the caller's
 * IConversationItemHandle. The handler may be null at every call site; the menu and dialog still
 * appear, but no callback runs.
 */
package vchat.faceme.message.utily;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.VisitorsConversation;
import vchat.common.widget.dialog.FaceCommonDialog;
import vchat.common.widget.popupwindow.AlphaPopupWindow;
import vchat.faceme.message.R;

public class ConversationItemHandler {
    /**
     * A conversation counts as a stranger only when it is not a group and its conversation user is
     * not marked as the owner's friend; groups always return false.
     */
    public static boolean isStranger(DisplayConversation conversation) {
        if (conversation.getConversationType() != DisplayConversation.DisplayConversationType.GROUP) {
            return !conversation.getConversationUser().isOwnerFriend();
        } else {
            return false;
        }
    }

    /**
     * Both branches build the same two-button dialog and differ only in the warning text, stranger
     * or ordinary. Pressing OK calls onDelete, and cancel triggers nothing here.
     */
    public static void showDeleteDialog(final Context context, final IConversationItemHandle handler, final DisplayConversation conversation) {
        if (isStranger(conversation)) {
            FaceCommonDialog.FaceDialogBuilder builder = FaceCommonDialog.newBuilder();
            builder.setTitle(context.getString(R.string.message_delete_title));
            builder.setContent(context.getString(R.string.message_delete_stranger_warning));
            builder.setOkText(context.getString(R.string.dialog_ok));
            builder.setCancelText(context.getString(R.string.dialog_cancel));
            builder.setOkListener(new FaceCommonDialog.OnOkListener() {
                @Override
                public void onOk(FaceCommonDialog dialog, View view) {
                    if (handler != null) {
                        handler.onDelete();
                    }
                }
            });
            FaceCommonDialog dialog = builder.build(context);
            dialog.show();
        } else {
            FaceCommonDialog.FaceDialogBuilder builder = FaceCommonDialog.newBuilder();
            builder.setTitle(context.getString(R.string.message_delete_title));
            builder.setContent(context.getString(R.string.message_delete_warning));
            builder.setOkText(context.getString(R.string.dialog_ok));
            builder.setCancelText(context.getString(R.string.dialog_cancel));
            builder.setOkListener(new FaceCommonDialog.OnOkListener() {
                @Override
                public void onOk(FaceCommonDialog dialog, View view) {
                    if (handler != null) {
                        handler.onDelete();
                    }
                }
            });
            FaceCommonDialog dialog = builder.build(context);
            dialog.show();
        }
    }

    public static void showItemPopup(final Context context, final DisplayConversation conversation, View view, final IConversationItemHandle handler) {
        // With no unread messages the menu is a single delete row 50dp high; otherwise a 100dp
        // layout is used whose positions 0 and 2 map to delete and pin.
        if (conversation.getUnreadMessageCount() == 0) {
            View popupView = LayoutInflater.from(context).inflate(R.layout.common_list_popup_delete, null);

            int windowWidth = DensityUtil.dpToPx(context, 295.0F);
            int windowHeight = DensityUtil.dpToPx(context, 50.0F);
            // Centres the 295dp popup over the item. For example, an item 1080px wide at density 3
            // gets a window of 885px and an x offset of (1080 - 885) / 2 = 97. Items narrower than
            // the window give a negative offset, and the y offset lifts the popup by 10dp.
            int newOffsetX = (view.getWidth() - windowWidth) / 2;
            LogUtil.debug("janedoe", "dialog width:" + windowWidth + " screen width:" + ScreenUtils.getScreenWidth() + " item width:" + view.getWidth());
            final AlphaPopupWindow popupWindow = new AlphaPopupWindow(popupView, windowWidth, windowHeight, newOffsetX, -SizeUtils.dp2px(10), Gravity.START);
            // However the popup closes, the handler is told through onDismiss.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (handler != null) {
                        handler.onDismiss();
                    }
                }
            });
            popupWindow.show(view, (position -> {
                if (position == 0) {
                    // Visitor conversations are deleted at once without the confirmation dialog;
                    // every other conversation goes through showDeleteDialog.
                    if (conversation instanceof VisitorsConversation) {
                        if (handler != null) {
                            handler.onDelete();
                        }
                    } else {
                        showDeleteDialog(context, handler, conversation);
                    }

                    // The popup is closed only after a tap on position 0; other positions leave it
                    // open.
                    popupWindow.dismiss();
                }
            }));
        } else {
            View popupView = LayoutInflater.from(context).inflate(R.layout.common_list_popup, null);

            int windowWidth = DensityUtil.dpToPx(context, 295.0F);
            int windowHeight = DensityUtil.dpToPx(context, 100.0F);
            int newOffsetX = (view.getWidth() - windowWidth) / 2;
            final AlphaPopupWindow popupWindow = new AlphaPopupWindow(popupView, windowWidth, windowHeight, newOffsetX, -SizeUtils.dp2px(10), Gravity.START);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (handler != null) {
                        handler.onDismiss();
                    }
                }
            });
            popupWindow.show(view, (position -> {
                // The menu is closed on any tap before the chosen action runs, so the delete
                // dialog opens with the popup already gone.
                popupWindow.dismiss();
                switch (position) {
                    case 0:
                        showDeleteDialog(context, handler, conversation);
                        popupWindow.dismiss();
                        break;
                    case 2:
                        if (handler != null) {
                            handler.onPin();
                        }
                        break;
                }

            }));
        }
    }

    /**
     * Callbacks from the menu: onDelete after confirmed or direct deletion, onPin for the pin row,
     * and onDismiss whenever the popup closes.
     */
    public interface IConversationItemHandle {
        void onPin();

        void onDelete();

        void onDismiss();

    }
}
