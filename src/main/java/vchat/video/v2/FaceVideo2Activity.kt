/*
 * Runs the call screen. onCreate secures and styles the window, checks the camera, microphone and
 * storage permissions, and calls the presenter's start only once they are granted. The presenter
 * then drives the screen through the view callbacks: local and remote video views, user and price,
 * elapsed time, the layout for each call state, and finally onCallFinished. Incoming call messages
 * arrive through EventBus, are converted by the presenter and added to the message list. Text
 * messages are then translated, and gift messages play their animation through the separate
 * SvgaPlayPresenter. EventBus registration in onCreate is paired with unregistration in onDestroy,
 * which also resets the shared CallManager.
 */
package vchat.video.v2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.PermissionUtils
import com.kevin.core.utils.LogUtil
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlinx.android.synthetic.main.face_video_2_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import vchat.common.analytics.Analytics
import vchat.common.call.CallManager
import vchat.common.entity.ChargeInfo
import vchat.common.event.GetMessageEvent
import vchat.common.event.VideoQuickChargeEvent
import vchat.common.greendao.user.UserBase
import vchat.common.helper.PermissionHelper
import vchat.common.manager.LocalH5Provider
import vchat.common.manager.UserManager
import vchat.common.mvp.ForegroundActivity
import vchat.common.player.SvgaPlayPresenter
import vchat.common.player.SvgaPlayerContract
import vchat.common.util.translate.IMsgTranslate
import vchat.common.util.translate.MessageTranslator
import vchat.common.widget.dialog.TipsDialog
import vchat.video.R

/**
 * 视频通话页-包裹层
 */
@Route(path = "/video/face_video_v2")
class FaceVideo2Activity : ForegroundActivity<FaceVideo2Contract.Presenter>(), FaceVideo2Contract.View,
    SvgaPlayerContract.View {

    /**
     * Text typed in the keyboard goes straight out through CallManager as a call message; the
     * keyboard is only built the first time its action is used.
     */
    private val keyBoard: FaceVideo2KeyBoard by lazy { FaceVideo2KeyBoard {
                CallManager.getInstance().sendCallMessage(this@FaceVideo2Activity, it.toString()) } }

    /**
     * Built once and reused, so each showChargeDialog call rebinds the same dialog instance.
     */
    private val chargeDialog: FaceVideo2CallChargeDialog by lazy { FaceVideo2CallChargeDialog(this) }

    /**
     * 检查Camera & Audio & Storage权限
     */
    private val permissionCheck: () -> Boolean = {
        val cameraPermission = PermissionUtils.isGranted(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        cameraPermission
    }

    /**
     * The SVGA presenter is registered alongside the main presenter so gift effects can later be
     * fetched with getPresenter(SvgaPlayPresenter::class.java).
     */
    override fun onPreparePresenters() {
        super.onPreparePresenters()
        addPresenter(SvgaPlayPresenter())
    }

    /**
     * 显示没有权限的Dialog
     */
    private fun showPermissionDialog() {
        val helper = PermissionHelper(this)
        val dialogBuilder = TipsDialog.newBuilder().apply {
            setTitleRes(R.string.common_permission_request_title)
            setContent(
                helper.getPermissionTips(
                    *arrayOf(
                        "android.permission-group.STORAGE",
                        "android.permission-group.CAMERA", "android.permission-group.MICROPHONE"
                    )
                )
            )
            setOkTextRes(R.string.common_confirm)
            setCancelable(true)
            // Confirm and cancel both end in onPermissionDenied, so leaving the dialog either way
            // counts as a refusal; confirm also hands the dialog to the helper first.
            setOkListener { dialog, _ ->
                helper.handleConfirm(dialog)
                presenter.onPermissionDenied()
                false
            }
            setCancelListener { _, _ ->
                presenter.onPermissionDenied()
                false
            }
        }
        dialogBuilder.create(this).show()
    }

    /**
     * 检查权限：未授权时申请权限或弹出提示，已授权则开始
     *
     * @param requestIfMissing 是否弹出系统权限申请
     */
    private fun checkPermissionsAndStart(requestIfMissing: Boolean) {
        // From onCreate this runs with true: on API 23+ missing permissions trigger the system
        // request with code 100. Below API 23, or on the re-check with false after the result, the
        // tips dialog is shown instead.
        val checked = permissionCheck()
        if (!checked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestIfMissing) {
                requestPermissions(
                    arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                    100
                )
            } else {
                showPermissionDialog()
            }
        } else {
            // Passes false when permissions were already held at creation and true when start
            // follows the system permission result.
            presenter.start(!requestIfMissing)
        }
    }

    /**
     * Delivered on the main thread because it touches recycler_view and the presenters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun messageEvent(event: GetMessageEvent) {
        val displayMessage = event.displayMessage
        val callOperator = CallManager.getInstance().operator
        // Messages are ignored when there is no active call bean. After this, only messages from
        // the current call contact with a positive messageId are shown.
        if (callOperator?.callMessage == null) {
            return
        }
        val sendToContact = callOperator.callMessage.sendToContact
        if (sendToContact.ryId == displayMessage.targetId && event.messageId > 0) {
            val messageData = presenter.toMessageData(displayMessage)
            if (messageData != null) {
                recycler_view.addMessage(messageData)
                // Type 0 is incoming text to translate, and types 2 and 3 play the effect of the
                // gift in giftIn or giftOut when it has an effect URL. Other types are only added
                // to the list.
                when (messageData.type) {
                    0 -> {
                        // State 0 means untranslated; translateMessage sets 1 on success and 2 on
                        // failure, so automatic translation happens once and later attempts come
                        // from the list's retry listener.
                        if (messageData.messageIn?.translateState == 0) {
                            //没有翻译，开始翻译
                            LogUtil.i("mira_videotrans", "开始翻译:${messageData.id}")
                            translateMessage(messageData)
                        }
                    }
                    2 -> {
                        val giftBean = messageData.giftIn?.gift
                        if (giftBean != null && !giftBean.effectUrl.isNullOrEmpty()) {
                            getPresenter(SvgaPlayPresenter::class.java).play(giftBean.effectUrl)
                        }
                    }
                    3 -> {
                        val giftBean = messageData.giftOut?.gift
                        if (giftBean != null && !giftBean.effectUrl.isNullOrEmpty()) {
                            getPresenter(SvgaPlayPresenter::class.java).play(giftBean.effectUrl)
                        }
                    }
                }
            }
        }
    }

    override fun onBindLocalView(view: View) {
        LogUtil.d("jiahe", view.toString())
        face_video_video_view.setLocaleView(view)
    }

    override fun onBindRemoteView(view: View) {
        LogUtil.d("jiahe", view.toString())
        face_video_video_view.setRemoteView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.face_video_2_layout)
        CallManager.getInstance().markBusyOverride()

        //禁止截屏录屏
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        window.setBackgroundDrawable(ColorDrawable(0xFF222222.toInt()))//设置窗口背景为深灰色
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // From API 27 the activity-level setShowWhenLocked is used instead of the deprecated
        // window flag, so the call can appear over the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        setStatusBarTranslucent(1)
        checkPermissionsAndStart(true)// 第一步申请权限

        // The five lambdas are taken by position: switch camera, open keyboard, hang up, open the
        // gift page, open quick charge.
        face_video_video_view.bindActions({
            presenter.onSwitchCamera()
        }, {
            keyBoard.show(supportFragmentManager)
        }, {
            // With a known contact, hanging up first asks for confirmation showing their remark
            // name; without one it hangs up at once.
            val operator = CallManager.getInstance().operator
            val callUser = operator?.contact
            if (callUser != null) {
                val builder = TipsDialog.newBuilder().apply {
                    setTitle(getString(R.string.face_video2_exit_tip,callUser.showRemarkName))
                    setOkListener { _, _ ->
                        presenter.hangUp()
                        false
                    }
                }
                builder.create(this).show()
            }else{
                presenter.hangUp()
            }
        }, {
            ARouter.getInstance().build("/message/nightclubroom/gift").apply {
                withInt("gift_type", 5)
            }.navigation(this)
        }, {
            FaceVideo2QuickChargeDialog().show(supportFragmentManager)
        })

        // Positional actions for the option layout: answer, refuse and hang up.
        face_video_option_layout.setActions({
            presenter.answer(false)
        }, {
            presenter.refuse()
        }, {
            presenter.hangUp()
        })
        // A retry from the list simply runs translation again for that item, and the callbacks
        // overwrite its state.
        recycler_view.setListener(object: FaceVideo2MessageView.IMessageView {
            override fun onMessageRetry(item: FaceVideo2Contract.MessageData) {
                translateMessage(item)
            }
        })
        // Registered last, after the views and listeners are set up, because message events write
        // straight into recycler_view.
        EventBus.getDefault().register(this)
    }

    override fun showSvga(entity: SVGAVideoEntity) {
        svga_player.enqueue(entity)
    }

    /**
     * Unregistering stops events from reaching a destroyed screen, and CallManager is reset on
     * every destroy, whatever the reason.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        CallManager.getInstance().reset()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code and results are ignored, and the method simply re-checks. Passing false
        // means a still-missing permission shows the tips dialog rather than asking again.
        checkPermissionsAndStart(false)
    }

    /**
     * Any VideoQuickChargeEvent opens a new quick charge dialog, the same one as the quick-charge
     * action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun quickChargeEvent(quickChargeEvent: VideoQuickChargeEvent) {
        FaceVideo2QuickChargeDialog().show(supportFragmentManager)
    }

    /**
     * 屏蔽返回键
     */
    override fun onBackPressed() {

    }

    override fun createPresenter(): FaceVideo2Contract.Presenter? {
        return FaceVideo2Presenter()
    }

    override fun isLightStatusBar(): Boolean {
        return false
    }

    /**
     * 开始接口调用翻译该消息
     */
    fun translateMessage(messageData: FaceVideo2Contract.MessageData) {
        // Sends the message id, the incoming text and the user's translation language. The
        // anonymous listener removes itself after either outcome, so each call acts as a one-shot
        // listener.
        MessageTranslator.getInstance().translate(
            messageData.id, messageData.messageIn?.content.toString(),
            UserManager.getInstance().userInfo.transLanguage, object : IMsgTranslate(){
                override fun onTranslatedList(ids: IntArray?, trans: Array<String>?) {
                    // Only the first translated string is used, matching the single id sent.
                    LogUtil.i("mira_videotrans", "翻译好了:${trans?.get(0)}")
                    // Skips touching the message and list while the screen is finishing, but the
                    // listener below is still removed either way.
                    if(!isFinishing) {
                        messageData.messageIn?.translateState = 1
                        messageData.messageIn?.translation = trans?.get(0).toString()
                        recycler_view.notifyMessageChanged(messageData.id)
                    }
                    MessageTranslator.getInstance().removeListener(this)
                }
                override fun onTranslated(ids: IntArray?, error: String?) {
                    LogUtil.i("mira_videotrans", "翻译失败了")
                    if(!isFinishing) {
                        messageData.messageIn?.translateState = 2
                        recycler_view.notifyMessageChanged(messageData.id)
                    }
                    MessageTranslator.getInstance().removeListener(this)
                }
            })
    }

    /**
     * For example, voice=true with end=false keeps the video view and hides the options.
     * voice=false with end=false shows both, with the options updated. end=true shows only the
     * options in their ended state and hides the video view.
     */
    override fun updateLayout(voice: Boolean, paid: Boolean, end: Boolean) {
        LogUtil.d("jiahe", "$voice $paid $end")
        if(!end){
            face_video_video_view.visibility = View.VISIBLE
            face_video_video_view.setVideoGroupVisible(voice)
            if(voice) {
                face_video_option_layout.visibility = View.GONE
            }else{
                face_video_option_layout.visibility = View.VISIBLE
                face_video_option_layout.updateCallState(voice, end, paid)
            }
        }else{
            face_video_option_layout.visibility = View.VISIBLE
            face_video_option_layout.updateCallState(voice, end, paid)
            face_video_video_view.visibility = View.GONE
        }
    }

    /**
     * The same elapsed time goes to both layouts, so whichever is visible stays current.
     */
    override fun updateTime(time: Long) {
        face_video_option_layout.setTime(time)
        face_video_video_view.setTime(time)
    }

    /**
     * Only insufficient exactly true returns RESULT_OK with the extras; null or false finishes
     * without setting a result. is_video is true only when an operator exists and it is not a
     * voice call.
     */
    override fun onCallFinished(insufficient: Boolean?, operator: CallManager.CallOperator?) {
        LogUtil.d("jiahe", "$insufficient $operator")
        if(insufficient == true){
            val intent = Intent()
            intent.putExtra("show_insufficitentdialog", true)
            intent.putExtra("is_video", operator != null && !operator.isVoiceCall)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    /**
     * The price is set only for paid calls.
     */
    override fun bindUser(isFree: Boolean, user: UserBase, mFeeCoin: Long) {
        face_video_video_view.setUserName(user)
        face_video_option_layout.bindUser(user)
        if (!isFree) {
            face_video_video_view.setPrice(mFeeCoin)
        }
    }

    /**
     * The charge amount is chosen by call type. Both buttons end in onRefuseNoMoney. The first
     * opens the recharge page before that, and the second logs an analytics event that differs for
     * voice and video.
     */
    override fun showChargeDialog(user: UserBase, info: ChargeInfo, isVoice: Boolean) {
        chargeDialog.bind(user, if(isVoice) info.voice_charge_num else info.video_charge_num, info.diamond
            , {
                LocalH5Provider.getInstance().openRecharge(this, "", "?from=2")
                presenter.onRefuseNoMoney()
            }, {
                if (isVoice) {
                    Analytics.instance.trackEvent("302")
                } else {
                    Analytics.instance.trackEvent("303")
                }
                presenter.onRefuseNoMoney()
            })
        chargeDialog.show()
    }
}
