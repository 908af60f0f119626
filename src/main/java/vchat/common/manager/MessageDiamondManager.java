/*
 * Static checks and dialogs for paying diamonds for messages and calls, each reading a ChargeInfo
 * snapshot. canSendMessage combines VIP state, the free message count and the balance. It may open
 * the become_vip page through LocalH5Provider, with a one-time hint tracked in per-user SPUtils.
 * showInsufficientDialogOfType shows an insufficient-balance dialog whose layout depends on
 * per-user first-time flags. Its buttons open the recharge, game center or lottery pages and
 * report back through ICallInsufficientCallBack.
 */
package vchat.common.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.app.KlCore;

import vchat.common.R;
import vchat.common.ad.AdDialogActivity;
import vchat.common.analytics.Analytics;
import vchat.common.entity.ChargeInfo;
import vchat.common.widget.dialog.DialogBtnListener;
import vchat.common.widget.dialog.VerticalTipsDialog;

public class MessageDiamondManager {

    /**
     * VIP users get false. Example: a non-VIP user with 5 diamonds, a charge of 10 and 2 free
     * messages gets true; with 10 diamonds the result is false, because the balance covers a
     * message.
     */
    public static boolean hasFreeMessageChance(ChargeInfo chargeInfo){
        if(chargeInfo == null){
            return false;
        }
        if(chargeInfo.isVip()){
            return false;
        }
        if(chargeInfo.getDiamond() < chargeInfo.getNormal_message_charge_num()
                && chargeInfo.getFreeMessageCount() > 0){
            return true;
        }
        return false;
    }

    public static boolean hasEnoughDiamond(Context context, long fee, ChargeInfo chargeInfo){
        if(chargeInfo == null){
            return false;
        }
        // Compares only the balance to the fee; context is not used.
        return chargeInfo.getDiamond() >= fee;
    }

    public static void showCallInsufficientDialog(Context context, @StringRes int strRes, String analyticsData){
        // Type 1 shares the call-message first-time flag with showInsufficientDialog; onCancel
        // logs event 302.
        showInsufficientDialogOfType(context, strRes, analyticsData, 1, new ICallInsufficientCallBack() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                Analytics.getInstance().trackEvent("302");
            }
        });
    }

    public static boolean showVipHintOnce(Context context, ChargeInfo chargeInfo){
        long uid = UserManager.getInstance().getUserInfo().userId;
        // The flag is stored per user id and set before the page opens, so the hint shows at most
        // once per user; chargeInfo must be non-null.
        boolean hint = SPUtils.getInstance(String.valueOf(uid)).getBoolean("vip_hint");
        if(!hint && chargeInfo.getDiamond() < chargeInfo.getNormal_message_charge_num()){
            SPUtils.getInstance(String.valueOf(uid)).put("vip_hint", true);
            LocalH5Provider.getInstance().openUrlWithFrom(context, ConfigManager.getInstance().getConfigInfo().h5.become_vip, "34");
            return true;
        }
        return false;
    }

    public static boolean canSendMessage(Context context, ChargeInfo chargeInfo){
        if(chargeInfo == null){
            return false;
        }
        if(chargeInfo.isVip()){
            return true;
        }
        // Order matters: VIP status and free messages skip the balance check entirely, and the
        // one-time hint is checked before the balance.
        if(chargeInfo.getFreeMessageCount() > 0){
            return true;
        }
        // Example: a non-VIP user with no free messages, 5 diamonds and a charge of 10. The first
        // call stores the hint flag, opens become_vip and returns false; later calls reach the
        // else branch below and open the same page again.
        if(showVipHintOnce(context, chargeInfo)){
            return false;
        }
        if(chargeInfo.getDiamond() >= chargeInfo.getNormal_message_charge_num()){
            return true;
        }else{
            LocalH5Provider.getInstance().openUrlWithFrom(context, ConfigManager.getInstance().getConfigInfo().h5.become_vip, "34");
            return false;
        }
    }


    public static boolean checkDiamondEnough(Context context, long fee, ChargeInfo chargeInfo){
        if(chargeInfo == null){
            return false;
        }
        // A zero fee passes even with an empty balance; otherwise a short balance launches
        // AdDialogActivity and returns false.
        if(chargeInfo.getDiamond() < fee && fee != 0){
            AdDialogActivity.launch(context);
            return false;
        }else{
            return true;
        }
    }


    public static void showInsufficientDialog(Context context, @StringRes int strRes, String analyticsData){
        showInsufficientDialogOfType(context, strRes, analyticsData, 1, new ICallInsufficientCallBack() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                Analytics.getInstance().trackEvent("303");
            }
        });
    }

    public static void showInsufficientDialogOfType(Context context, @StringRes int strRes, String analyticsData, int type, ICallInsufficientCallBack callBack){
        // Cancel button label: game text when a game center address is configured, lucky-draw text
        // otherwise, matching the page that button opens.
        String miniGame =KlCore.getContext().getString(R.string.play_luckdraw_getmore);
        if(!TextUtils.isEmpty(ConfigManager.getInstance().getConfigInfo().h5.gameCenter)) {
            miniGame =KlCore.getContext().getString(R.string.play_games_get_more);
        }
        long uid = UserManager.getInstance().getUserInfo().userId;
        boolean show = false;
        // For types 0 and 1 the flag is read and then set, so the first call per user shows the
        // short dialog (show is false) and later calls show the full one. Example: the first type
        // 1 call shows one charge button; the second call adds the game button.
        if(type == /*0:普通消息*/0){
            show = SPUtils.getInstance(String.valueOf(uid)).getBoolean("KEY_NORMAL_MSG_FIRST_SENT");
            SPUtils.getInstance(String.valueOf(uid)).put("KEY_NORMAL_MSG_FIRST_SENT", true);
        }else if(type == /*1:通话后的消息*/1){
            show = SPUtils.getInstance(String.valueOf(uid)).getBoolean("KEY_CALL_MSG_FIRST_SENT");
            SPUtils.getInstance(String.valueOf(uid)).put("KEY_CALL_MSG_FIRST_SENT", true);
        }else{ //默认显示
            show = true;
        }

        if(show) {
            VerticalTipsDialog.TipsDialogBuilder builder = VerticalTipsDialog.newBuilder();
            builder.setTitleRes(R.string.insufficient);
            builder.setCancelable(false);
            builder.setContentRes(strRes);
            builder.setCancelable(true);
            builder.setOkTextRes(R.string.charge);
            builder.setOkBackground(R.drawable.common_shape_bg_dialog_right);
            builder.setCancelBackground(R.drawable.common_shape_bg_dialog_left);
            builder.setOkTextColor(0xFFFFFFFF);
            builder.setOkTextSize(16);
            builder.setCancelTextColor(0xFFFD4109);
            builder.setCancelTextSize(16);
            builder.setCancelText(miniGame);
            builder.setShowClose(true);

            builder.setOkListener(new DialogBtnListener<VerticalTipsDialog>() {
                @Override
                public boolean onClick(@NonNull VerticalTipsDialog dialog, View v) {
                    // The recharge from value carries its own ?from= prefix, as openRecharge
                    // expects.
                    LocalH5Provider.getInstance().openRecharge(context, "", "?from=" + analyticsData);
                    if (callBack != null) {
                        callBack.onConfirm();
                    }
                    return false;
                }
            });
            builder.setCancelListener(new DialogBtnListener<VerticalTipsDialog>() {
                @Override
                public boolean onClick(@NonNull VerticalTipsDialog dialog, View widget) {
                    if (callBack != null) {
                        callBack.onCancel();
                    }
                    // Rechecks the game center address at click time; the game center and the
                    // lottery both receive tag 103.
                    if(!TextUtils.isEmpty(ConfigManager.getInstance().getConfigInfo().h5.gameCenter)) {
                        LocalH5Provider.getInstance().openGameCenter(context, "", "103");
                    }else{
                        LocalH5Provider.getInstance().openLottery(context, "", "103");
                    }
                    return false;
                }

            });
            builder.setCloseListener(new DialogBtnListener<VerticalTipsDialog>() {
                @Override
                public boolean onClick(@NonNull VerticalTipsDialog dialog, View v) {
                    if (callBack != null) {
                        callBack.onCancel();
                    }
                    return false;
                }
            });
            builder.create(context).show();
        } else{
            // Short dialog: empty cancel text and a close listener that skips the callback, so
            // onCancel is never sent from this branch.
            VerticalTipsDialog.TipsDialogBuilder builder = VerticalTipsDialog.newBuilder();
            builder.setTitleRes(R.string.insufficient);
            builder.setContentRes(strRes);
            builder.setCancelable(true);
            builder.setOkTextRes(R.string.charge);
            builder.setOkBackground(R.drawable.common_shape_bg_dialog_right);
            builder.setOkTextColor(0xFFFFFFFF);
            builder.setOkTextSize(16);
            builder.setCancelText("");
            builder.setShowClose(true);

            builder.setOkListener(new DialogBtnListener<VerticalTipsDialog>() {
                @Override
                public boolean onClick(@NonNull VerticalTipsDialog dialog, View v) {
                    LocalH5Provider.getInstance().openRecharge(context, "", "?from=" + analyticsData);
                    if (callBack != null) {
                        callBack.onConfirm();
                    }
                    return false;
                }
            });
            builder.setCloseListener(new DialogBtnListener<VerticalTipsDialog>() {
                @Override
                public boolean onClick(@NonNull VerticalTipsDialog dialog, View v) {
                    return false;
                }
            });
            builder.create(context).show();
        }
    }

    /**
     * onConfirm runs after the recharge page opens; onCancel runs after the game button or the
     * close button in the full dialog.
     */
    public interface ICallInsufficientCallBack {
        void onConfirm();
        void onCancel();
    }
}
