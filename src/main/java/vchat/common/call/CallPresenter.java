/*
 * Starts outgoing calls from user actions. Each start method stores the contact, call type,
 * free-chance flag and source in fields, then requests camera, storage and microphone permission.
 * On grant, a running video match is first offered for cancellation; otherwise the charge info for
 * the contact is fetched. Video calls then go straight on, while voice calls may first show a
 * price confirmation. The network is checked, mobile-data users may be asked to confirm, and the
 * call is handed to CallManager. The fields carry state between these asynchronous steps, so a
 * newer start call overwrites an older one's.
 */
package vchat.common.call;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.NetworkUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import vchat.common.R;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.FreeChanceResponse;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.helper.PermissionHelper;
import vchat.common.im.ImMessageUtily;
import vchat.common.manager.ConfigManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.video.VideoMatchManager;
import vchat.common.widget.CommonToast;
import vchat.common.widget.dialog.CommonDialog;
import vchat.common.widget.dialog.DialogBtnListener;
import vchat.common.widget.dialog.TipsDialog;

public class CallPresenter extends CallContract.Presenter {
    /**
     * True only after startVideoCall; placeCall uses it to build a free-chance call.
     */
    boolean isFreeChance = false;
    ChargeInfo chargeInfo;
    UserBase contact;
    ImCallMessageBean.CallType callType;
    /**
     * Read by placeCall only when isFreeChance is true.
     */
    FreeChanceResponse freeChance;
    String callFrom;

    private void checkPermissionsThenCall() {
        // getContext2 must be an Activity here, or the cast throws.
        PermissionHelper permissionHelper = new PermissionHelper((Activity) this.getContext2());
        permissionHelper.setPermissionSuccessListener(permission -> {
            if (VideoMatchManager.getInstance().isMatchingState()) {
                CallPresenter.this.showVideoMatchingDialog();
            } else {
                CallPresenter.this.fetchChargeInfoAndCall();
            }
        });
        // A denied permission ends the flow without calling.
        permissionHelper.setPermissionFailListener((permission, message, code) -> {});
        permissionHelper.requestPermissions("android.permission-group.CAMERA", "android.permission-group.STORAGE", "android.permission-group.MICROPHONE");
    }

    /**
     * Fetches charge info and diamonds for the stored contact. A null result does nothing further.
     */
    private void fetchChargeInfoAndCall() {
        this.exec(new ExecPresenter.Exec<ChargeInfo>(true) {
            @Override
            protected ChargeInfo compute() throws Exception {
                Map params = new HashMap();
                params.put("to_user_id", CallPresenter.this.contact.getUserId());
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche.paycenter/payCenterApi/getChargeInfoAndDiamond");
                builder.setParams(params);
                ChargeInfo result = (ChargeInfo) builder.buildSync(ChargeInfo.class).execute();
                return result;
            }

            @Override
            protected void onResult(ChargeInfo result) {
                if (result != null) {
                    CallPresenter.this.chargeInfo = result;
                    // Video calls, paid or free, skip the price confirmation; only voice calls
                    // reach showChargeConfirm.
                    if (CallPresenter.this.callType == ImCallMessageBean.CallType.CALL_VIDEO) {
                        CallPresenter.this.connectCall(CallPresenter.this.getContext2(), CallPresenter.this.callType, CallPresenter.this.contact);
                    } else {
                        CallPresenter.this.showChargeConfirm(CallPresenter.this.getContext2(), CallPresenter.this.callType, CallPresenter.this.contact, result);
                    }
                }

            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
            }
        });
    }

    private void showVideoMatchingDialog() {
        TipsDialog.TipsDialogBuilder builder = TipsDialog.newBuilder();
        builder.setTitle("");
        builder.setTitle(KlCore.getContext().getString(R.string.you_are_in_video_matching));
        builder.setOkTextRes(R.string.ok);
        builder.setCancelTextRes(R.string.no);
        // Confirming cancels the match and then continues to the charge fetch; the cancel button
        // only closes the dialog.
        builder.setOkListener(new DialogBtnListener<TipsDialog>() {
            @Override
            public boolean onClick(@NonNull TipsDialog dialog, View view) {
                CallPresenter.this.cancelVideoMatching();
                return false;
            }
        });
        builder.create(this.getContext2()).show();
    }

    private void cancelVideoMatching() {
        this.exec(new ExecPresenter.Exec<Object>(true) {
            @Override
            protected Object compute() throws Exception {
                VideoMatchManager.getInstance().cancelMatch();
                return null;
            }

            @Override
            protected void onResult(Object result) {
                // Runs only after cancelMatch returns without an error.
                CallPresenter.this.fetchChargeInfoAndCall();
            }
        });
    }

    public void startVoiceCall(UserBase contact, String callFrom) {
        this.contact = contact;
        this.callType = ImCallMessageBean.CallType.CALL_VOICE;
        this.isFreeChance = false;
        this.callFrom = callFrom;
        this.checkPermissionsThenCall();
    }

    /**
     * freeChance must not be null, since placeCall reads it without a check.
     */
    @Override
    public void startVideoCall(UserBase contact, FreeChanceResponse freeChance, String callFrom) {
        this.contact = contact;
        this.callType = ImCallMessageBean.CallType.CALL_VIDEO;
        this.isFreeChance = true;
        this.freeChance = freeChance;
        this.callFrom = callFrom;
        this.checkPermissionsThenCall();
    }

    /**
     * For a free chance the bean gets tag_id 1 and the free chance's channel id, plus its
     * video_url only when the free chance's call type is 2. setFreeChance runs before startCall
     * because startCall reads the free chance for tag_id 1 calls.
     */
    private void placeCall(Activity activity, UserBase target, ImCallMessageBean.CallType callType) {
        ImCallMessageBean callBean;
        if (this.isFreeChance) {
            callBean = ImMessageUtily.getInstance().createCallMessage(callType, target);
            callBean.tag_id = 1;
            if (this.freeChance.getCallType() == 2) {
                callBean.video_url = this.freeChance.getVideoUrl();
            }

            callBean.channelId = this.freeChance.getChannelId();
            callBean.call_from = this.callFrom;
            LogUtil.info("callpresenter_log", "free chance channel id:" + callBean.channelId);
            CallManager.getInstance().setFreeChance(this.freeChance);
            CallManager.getInstance().startCall(this.chargeInfo, callBean, activity);
        } else {
            callBean = ImMessageUtily.getInstance().createCallMessage(callType, target);
            callBean.call_from = this.callFrom;
            CallManager.getInstance().startCall(this.chargeInfo, callBean, activity);
        }

    }

    /**
     * Same as the free video path but with isFreeChance false; freeChance is left as it was and
     * placeCall does not read it.
     */
    public void startPaidVideoCall(UserBase contact, String callFrom) {
        this.contact = contact;
        this.callType = ImCallMessageBean.CallType.CALL_VIDEO;
        this.isFreeChance = false;
        this.callFrom = callFrom;
        this.checkPermissionsThenCall();
    }

    /**
     * Builds the title and cost text for the call type. The cost reads "1 " plus the singular word
     * at a rate of 1, uses the plural above 1, and stays empty otherwise.
     */
    private void showChargeConfirm(Context context, ImCallMessageBean.CallType callType, UserBase contact, ChargeInfo chargeInfo) {
        if (chargeInfo == null) {
            return;
        }

        String title = "";
        String desc = "";
        String costValue = "";
        long value;
        if (callType == ImCallMessageBean.CallType.CALL_VIDEO) {
            title = contact.getShowRemarkName() + context.getString(R.string.whos_video_chat);
            value = chargeInfo.getVideo_charge_num();
            if (value == 1L) {
                costValue = value + " " + KlCore.getContext().getString(R.string.diamond);
            } else if (value > 1L) {
                costValue = value + " " + KlCore.getContext().getString(R.string.diamonds);
            }

            desc = String.format(KlCore.getContext().getString(R.string.video_call_charge_hint), contact.getShowRemarkName(), costValue, contact.getShowRemarkName());
        } else {
            title = contact.getShowRemarkName() + KlCore.getContext().getString(R.string.whos_voice_call_charge);
            value = chargeInfo.getVoice_charge_num();
            if (value == 1L) {
                costValue = value + " " + KlCore.getContext().getString(R.string.diamond);
            } else if (value > 1L) {
                costValue = value + " " + KlCore.getContext().getString(R.string.diamonds);
            }

            desc = String.format(KlCore.getContext().getString(R.string.voice_call_charge_hint), contact.getShowRemarkName(), costValue, contact.getShowRemarkName());
        }

        // A rate of 0 or less skips the dialog and connects at once. A rate of 5 shows the dialog,
        // and the call starts only from its OK button.
        if (value > 0L) {
            TipsDialog.TipsDialogBuilder builder = TipsDialog.newBuilder();
            builder.setTitle(title);
            builder.setContent(desc);
            builder.setCancelable(true);
            builder.setOkTextRes(R.string.call);
            builder.setOkListener(new DialogBtnListener<TipsDialog>() {
                @Override
                public boolean onClick(@NonNull TipsDialog dialog, View view) {
                    CallPresenter.this.connectCall(context, callType, contact);
                    return false;
                }
            });
            builder.create(context).show();
        } else {
            this.connectCall(context, callType, contact);
        }

    }

    /**
     * The context must be an Activity; it is cast before the network check.
     */
    public void connectCall(Context context, ImCallMessageBean.CallType callType, UserBase contact) {
        this.checkNetworkAndCall((Activity) context, contact, callType);
    }

    private void checkNetworkAndCall(final Activity activity, final UserBase target, final ImCallMessageBean.CallType callType) {
        // Offline shows a toast and places no call.
        if (!NetworkUtils.isConnected()) {
            CommonToast.show(KlCore.getContext().getString(R.string.network_error));
        } else if (NetworkUtils.isMobileData() && !ConfigManager.getInstance().isIgnoreWifiStateUser()) {
            final CommonDialog dialog = new CommonDialog(activity)
                    .setTitleText(KlCore.getContext().getString(R.string.core_hint))
                    .setContent(KlCore.getContext().getString(R.string.common_telecommunications_notify));
            dialog.setConfirm((String) null, new CommonDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Saving this makes later calls on mobile data skip the warning, because the
                    // check above reads the same setting.
                    ConfigManager.getInstance().saveIgnoreWifiStateUser();
                    dialog.dismiss();
                    CallPresenter.this.placeCall(activity, target, callType);
                }
            });
            dialog.show();
        } else {
            this.placeCall(activity, target, callType);
        }
    }
}
