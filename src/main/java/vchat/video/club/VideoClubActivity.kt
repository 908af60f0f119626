/*
 * Screen for a video room with a master view and one guest slot. It checks permissions before
 * asking the presenter to start the room, and then draws whatever the presenter pushes through the
 * VideoClubContract.View methods. The three slide animation items report to this activity as their
 * AnimationCallBack. A counter of running animations keeps the shared animation_bg visible until
 * the last one ends. Guest join and leave match views by the user id stored in the view tag, and
 * updateCountdown turns millisecond values into an mm:ss label.
 */
package vchat.video.club

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.PermissionUtils
import com.brinotia.deercommon.utils.StatusBarUtil
import com.kevin.core.utils.LogUtil

import vchat.common.greendao.user.UserBase
import vchat.common.helper.PermissionHelper
import vchat.common.mvp.ForegroundActivity
import vchat.common.widget.ToastUtils
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.TipsDialog
import vchat.video.R
import vchat.video.date.FrontView

@Route(path = "/video/club")
class VideoClubActivity : ForegroundActivity<VideoClubContract.Presenter>(), VideoClubContract.View,
    AnimationCallBack {

    /**
     * Runs again on every call, so it reflects permissions granted or revoked while the screen is
     * open.
     */
    private val permissionCheck = {
        PermissionUtils.isGranted(android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA)
    }

    companion object

    /**
     * Both buttons close the activity. Confirm first passes the dialog to the PermissionHelper.
     */
    private fun showPermissionDialog(){
        val permissionHelper = PermissionHelper(this)
        val builder = TipsDialog.newBuilder()
        builder.setTitleRes(R.string.common_permission_request_title)
        builder.setContent(permissionHelper.getPermissionTips("android.permission-group.STORAGE",
            "android.permission-group.CAMERA", "android.permission-group.MICROPHONE"))
        builder.setOkTextRes(R.string.common_confirm)
        builder.setCancelable(true)
        builder.setOkListener(object : DialogBtnListener<TipsDialog>{
            override fun onClick(dialog: TipsDialog, view: View?): Boolean {
                permissionHelper.handleConfirm(dialog)
                finish()
                return false
            }
        })
        builder.setCancelListener(object : DialogBtnListener<TipsDialog>{
            override fun onClick(dialog: TipsDialog, view: View?): Boolean {
                finish()
                return false
            }
        })
        val dialog = builder.create(this)
        dialog.show()
    }

    /**
     * With all three permissions granted, the room starts. Otherwise a request is made on API 23+
     * only when request is true. onCreate passes true and onRequestPermissionsResult passes false,
     * so a denial leads to the dialog rather than a second request. Below API 23 the dialog is
     * shown directly.
     */
    private fun setLightStatusBar(request: Boolean) {
        if (permissionCheck.invoke()) {
            presenter.startRoom()
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request){
            requestPermissions(arrayOf(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA), 0)
        } else {
            showPermissionDialog()
        }
    }

    override fun finishActivity() {
        LogUtil.log("janedoe", "")
        finish()
    }

    override fun showPrice(price: Long) {
        val priceTv = findViewById<TextView>(R.id.price_tv)
        // Fills the price into a format string from resources.
        priceTv.text = resources.getString(R.string.video_club_price, price)
    }

    override fun showCoin(coin: Long) {
        findViewById<LinearLayout>(R.id.coin_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.coin_tv).text = "${coin}"
    }

    /**
     * A true argument hides the guest group, and false shows it.
     */
    override fun setGuestVisible(hide: Boolean) {
        if(hide){
            findViewById<Group>(R.id.guest_group).visibility = View.GONE
        } else {
            findViewById<Group>(R.id.guest_group).visibility = View.VISIBLE
        }
    }

    override fun setBlurVisible(visible: Boolean) {
        LogUtil.log("janedoe", visible.toString())
        findViewById<FrameLayout>(R.id.blur_view).visibility = if(visible) View.VISIBLE else View.GONE
    }

    override fun showCoinRecords(records: List<VideoClubContract.CoinItem>) {
        VideoClubCoinsRecordFragment(records).show(supportFragmentManager)
    }

    /**
     * Shared by all three animation items: the number of starts minus the number of ends.
     */
    private var activeAnimationCount = 0

    override fun onAnimationEnd() {
        // Floors at zero, so an extra end call cannot leave the count negative and keep the
        // background hidden on the next start.
        activeAnimationCount = maxOf(0, activeAnimationCount - 1)
        if (activeAnimationCount == 0) {
            findViewById<FrameLayout>(R.id.animation_bg).visibility = View.GONE
        }
    }


    /**
     * Back presses go to the presenter, which decides whether to leave, instead of finishing
     * directly.
     */
    override fun onBackPressed() {
        presenter.confirmExit()
    }

    override fun onBindMaster(view: View) {
        LogUtil.log("janedoe", view.toString())
        // Only one master view is kept. Any earlier one is removed first.
        findViewById<FrameLayout>(R.id.master_view).let {
            it.removeAllViews()
            it.addView(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarTranslucent(3)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.video_club_layout)
        // Sets the navigation spacer to the status bar height. The params are changed in place
        // before the first layout pass, so the new height is used.
        if (StatusBarUtil.isStatusBarTranslucent(this)) {
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(this)
            val nav = findViewById<View>(R.id.navigation)
            val params = nav.layoutParams
            params.height = statusBarHeight
        }
        // Starts the permission flow described at setLightStatusBar.
        setLightStatusBar(true)
        findViewById<TextView>(R.id.contact_her).setOnClickListener {
            ToastUtils.show(R.string.video_club_contact_her_toast)
        }
        findViewById<FrameLayout>(R.id.price_layout).setOnClickListener {
            presenter.addTime()
        }
        findViewById<LinearLayout>(R.id.coin_layout).setOnClickListener {
            presenter.loadCoinList()
        }
        findViewById<ImageView>(R.id.gift_view).setOnClickListener {
            val msg: Postcard = ARouter.getInstance().build("/message/nightclubroom/gift")
            msg.withInt("gift_type", 4)
            msg.navigation(this)
        }
        findViewById<ImageView>(R.id.title_close).setOnClickListener {
            presenter.confirmExit()
        }
        // All three animation items report here, which feeds activeAnimationCount.
        findViewById<VideoClubUserJoinAnimationItem>(R.id.join_view).callback = this
        findViewById<VideoClubGiftAnimationItem>(R.id.gift_animation_view).callback = this
        findViewById<VideoClubUserOutAnimationItem>(R.id.user_out_animation_view).callback = this
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        setLightStatusBar(false)
    }

    override fun onAnimationStart() {
        activeAnimationCount++
        findViewById<FrameLayout>(R.id.animation_bg).visibility = View.VISIBLE
    }

    override fun createPresenter(): VideoClubContract.Presenter? {
        return VideoClubPresenter()
    }

    /**
     * Replaces any guest view with the new one. The view is tagged with the user id so that
     * onGuestLeft removes it only for that same user.
     */
    override fun onGuestJoined(animate: Boolean, user: UserBase, view: View, isFirstJoin: Boolean) {
        LogUtil.log("janedoe", view.toString())
        findViewById<FrontView>(R.id.guest_view).let {
            it.removeAllViews()
            view.tag = user.userId
            it.addView(view)
        }
        findViewById<TextView>(R.id.waiting_tv).visibility = View.GONE
        findViewById<FrameLayout>(R.id.guest_tip_layout).setBackgroundColor(0xFF000000.toInt())
        // The join slide plays only when animation is requested and this is the guest's first
        // join.
        if(animate && isFirstJoin){
            findViewById<VideoClubUserJoinAnimationItem>(R.id.join_view).bindUser(user)
        }
    }

    /**
     * The guest view is removed only when its tag matches the leaving user. The leave animation
     * still plays whenever animate is true.
     */
    override fun onGuestLeft(animate: Boolean, user: UserBase) {
        findViewById<FrontView>(R.id.guest_view).let {
            if(it.childCount > 0) {
                val view = it.getChildAt(0)
                if(view.tag == user.userId){
                    it.removeAllViews()
                }
            }
        }
        if(animate) {
            findViewById<VideoClubUserOutAnimationItem>(R.id.user_out_animation_view).bindUser(user)
        }
    }

    /**
     * In countdown mode the text is always white, with a black background while no guest is
     * present. Otherwise the text turns red once leftTimeMs goes negative.
     */
    override fun updateCountdown(isCountdown: Boolean, guestUser: UserBase?, leftTimeMs: Long, maxTimeS: Long) {
        findViewById<FrameLayout>(R.id.guest_tip_layout).visibility = View.VISIBLE
        if(isCountdown){
            if(guestUser == null) {
                findViewById<TextView>(R.id.waiting_tv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.guest_tip_time).setTextColor(Color.WHITE)
                findViewById<FrameLayout>(R.id.guest_tip_layout).setBackgroundColor(0xFF000000.toInt())
            } else {
                findViewById<TextView>(R.id.waiting_tv).visibility = View.GONE
                findViewById<FrameLayout>(R.id.guest_tip_layout).setBackgroundColor(0xCC6917FF.toInt())
                findViewById<TextView>(R.id.guest_tip_time).setTextColor(Color.WHITE)
            }
        } else{
            findViewById<TextView>(R.id.waiting_tv).visibility = View.GONE
            findViewById<FrameLayout>(R.id.guest_tip_layout).setBackgroundColor(0xCC6917FF.toInt())
            if(leftTimeMs < 0) {
                findViewById<TextView>(R.id.guest_tip_time).setTextColor(Color.RED)
            } else {
                findViewById<TextView>(R.id.guest_tip_time).setTextColor(Color.WHITE)
            }
        }

        // Worked values: with a guest and leftTimeMs of 125000, the label shows 02:05. With a
        // guest and leftTimeMs of -4000, it shows 15000-4000 = 11000, which is 00:11. In countdown
        // mode with no guest and maxTimeS of 300, it shows 05:00. With a guest at -15000 or less
        // and not in countdown mode, it shows 00:00.
        val useTime = if(guestUser == null || leftTimeMs <= 0 ){
            if(guestUser != null && leftTimeMs > -15000){
                15000 + leftTimeMs
            } else {
                if (isCountdown) {
                    maxTimeS * 1000
                } else 0L
            }
        } else leftTimeMs
        // Integer division drops the milliseconds. The minutes are not capped at 59, so 3700000 ms
        // shows as 61:40.
        var s = useTime / 1000
        val m = s / 60
        s %= 60
        findViewById<TextView>(R.id.guest_tip_time).text = String.format("%1\$02d:%2\$02d", m, s)
    }

    /**
     * Passes the gift to the gift slide item, whose start and end feed the animation counter.
     */
    override fun showGift(fromUser: UserBase, countDesc: String, giftType: Int) {
        LogUtil.log("janedoe", "")
        findViewById<VideoClubGiftAnimationItem>(R.id.gift_animation_view).startGiftAnimation(fromUser, countDesc, giftType)
    }

    override fun isLightStatusBar(): Boolean {
        return false
    }
}
