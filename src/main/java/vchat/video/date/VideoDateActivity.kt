/*
 * Full-screen video call screen driven by VideoDatePresenter through the VideoDateContract.View
 * callbacks. onCreate finishes at once when VideoMatchManager holds no match info. Otherwise it
 * passes the info to the presenter and calls presenter.start only once record-audio, storage and
 * camera permissions are all granted. The presenter then switches between the answer and video
 * control groups, feeds the timer and user name, binds the voice LiveData, and places the local
 * and remote video views in locale_view and remote_view. Tapping remote_view swaps the two views;
 * tapping the content fades the call controls while the video group is shown.
 */
package vchat.video.date

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.PermissionUtils
import com.brinotia.deercommon.utils.StatusBarUtil
import com.kevin.core.utils.LogUtil
import vchat.common.singleClick
import vchat.common.greendao.user.UserBase
import vchat.common.helper.PermissionHelper
import vchat.common.mvp.ForegroundActivity
import vchat.common.util.TimeFormatUtil
import vchat.common.video.VideoMatchManager
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.TipsDialog
import vchat.video.R
import vchat.video.view.DragViewLayout

@Route(path = "/video/data")
class VideoDateActivity : ForegroundActivity<VideoDatePresenter>(), VideoDateContract.View {

    /**
     * Null until the presenter picks a layout; only true, set by showVideoView, lets a content tap
     * fade the controls.
     */
    private var videoShown : Boolean? = null

    /**
     * A lambda, so each call re-reads the current grant state instead of a value captured at
     * construction.
     */
    private val permissionCheck = {
        PermissionUtils.isGranted(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        )
    }

    /**
     * Both buttons end the activity; confirm first hands the dialog to
     * permissionHelper.handleConfirm, so a denied permission never leads to presenter.start from
     * here.
     */
    private fun showPermissionDialog() {
        val permissionHelper = PermissionHelper(this)
        val builder = TipsDialog.newBuilder().run {
            setTitleRes(R.string.common_permission_request_title)
            // The three groups match the three permissions checked by permissionCheck.
            setContent(permissionHelper.getPermissionTips(Manifest.permission_group.STORAGE, Manifest.permission_group.CAMERA, Manifest.permission_group.MICROPHONE))
            setOkTextRes(R.string.common_confirm)
            setCancelable(true)
            setOkListener(object : DialogBtnListener<TipsDialog> {
                override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                    permissionHelper.handleConfirm(dialog)
                    finish()
                    return false
                }
            })
            setCancelListener(object : DialogBtnListener<TipsDialog> {
                override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                    finish()
                    return false
                }
            })
            // run returns the configured builder, not the dialog.
            this
        }
        builder.create(this).show()
    }

    /**
     * Rechecks with requestIfMissing false, so a permission still missing shows the tips dialog instead of
     * another system request.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The request code is not checked, so any permission result triggers the recheck.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        checkPermissionsAndStart(false)
    }


    /**
     * Starts the presenter only when all three permissions are granted. Below M, or when requestIfMissing is
     * false, it shows the tips dialog. Otherwise it requests the permissions with request code 0.
     */
    private fun checkPermissionsAndStart(requestIfMissing : Boolean) {
        if (permissionCheck()) {
            // This is the only place the presenter is started.
            presenter.start()
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !requestIfMissing) {
            showPermissionDialog()
        } else {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 0)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on and lets the activity show over the lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        StatusBarUtil.setTransparent(this)
        // API 27 added Activity.setShowWhenLocked; older versions fall back to the window flag.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        val manager = VideoMatchManager.getInstance()
        val videoMatchInfo = manager.matchInfo
        // Without match info there is nothing to show, so the activity closes before any layout is
        // set.
        if (videoMatchInfo != null) {
            presenter.setInfo(videoMatchInfo)
            setContentView(R.layout.video_date_layout)
            // Sizes the navigation placeholder view to the real navigation bar height; without a
            // bar it keeps its layout height.
            if (StatusBarUtil.hasNavigationBar(this)) {
                val statuBarH = StatusBarUtil.getNavigationBarHeight(this)
                val statusBar = findViewById<View>(R.id.navigation)
                val navigationLp = statusBar.layoutParams
                navigationLp.height = statuBarH
            }
            // requestIfMissing true lets the first check request permissions directly on M and above.
            checkPermissionsAndStart(true)
            findViewById<TextView>(R.id.switch_view).setOnClickListener { presenter.switchCamera() }
            // Content taps do nothing until showVideoView has run.
            findViewById<DragViewLayout>(R.id.content).singleClick {
                if (videoShown == true) {
                    fadeControls()
                }
            }
            findViewById<ImageView>(R.id.close).setOnClickListener { presenter.hangup() }
            findViewById<ImageView>(R.id.refuse).setOnClickListener { presenter.refuse() }
            findViewById<ImageView>(R.id.answer).setOnClickListener { presenter.answer() }
            findViewById<DragViewLayout>(R.id.content).setTargetView(findViewById<FrontView>(R.id.remote_view))
        } else {
            finish()
        }
    }

    override fun createPresenter(): VideoDatePresenter {
        return VideoDatePresenter()
    }

    override fun showUserInfo(userBase: UserBase) {
        findViewById<TextView>(R.id.name).text = userBase.showRemarkName
    }

    override fun bindVoiceStatus(voiceStatus: VideoMatchManager.VoiceStatus) {
        voiceStatus.earphone.observe(this, Observer { earphone ->
            findViewById<ImageView>(R.id.earphone).isSelected = earphone
        })
        // value == false treats null as not false: a null or true state sends setEarphone(false),
        // and only false sends true.
        findViewById<ImageView>(R.id.earphone).setOnClickListener { presenter.setEarphone(voiceStatus.earphone.value == false) }
        voiceStatus.mute.observe(this, Observer { isSelected -> findViewById<ImageView>(R.id.mute).isSelected = isSelected })
        // Same toggle rule as the earphone button, applied to mute.
        findViewById<ImageView>(R.id.mute).setOnClickListener { presenter.mute(voiceStatus.mute.value == false) }
    }

    override fun onPreparePresenters() {
        super.onPreparePresenters()
    }

    override fun showAnswerView(elapsedSec: Int) {
        findViewById<Group>(R.id.video_group).visibility = View.GONE
        findViewById<Group>(R.id.answer_group).visibility = View.VISIBLE
        val number = findViewById<TextView>(R.id.icon_number)
        number.text = elapsedSec.toString()
        videoShown = false
    }

    override fun showElapsedTime(elapsedMills: Long) {
        val countingTime = findViewById<TextView>(R.id.count_view)
        // Integer division drops the remainder, so 65999 ms formats as 65 seconds.
        countingTime.text = TimeFormatUtil.formatDuration((elapsedMills / 1000).toInt())
    }

    override fun closeCall() {
        finish()
    }

    override fun showVideoView() {
        findViewById<Group>(R.id.video_group).visibility = View.VISIBLE
        findViewById<Group>(R.id.answer_group).visibility = View.GONE
        videoShown = true
    }

    private fun fadeControls() {
        // The close button's alpha stands for all five controls. Exactly 0 means hidden, so they
        // become clickable and fade to 1. Any other value, including mid-fade, hides them and
        // turns clicks off.
        val clickable = findViewById<ImageView>(R.id.close).alpha == 0f
        findViewById<ImageView>(R.id.close).isClickable = clickable
        findViewById<ImageView>(R.id.earphone).isClickable = clickable
        findViewById<ImageView>(R.id.mute).isClickable = clickable
        findViewById<TextView>(R.id.count_view).isClickable = clickable
        findViewById<TextView>(R.id.switch_view).isClickable = clickable
        val target = if (clickable) 1f else 0f
        findViewById<ImageView>(R.id.close).animate().alpha(target).start()
        findViewById<ImageView>(R.id.earphone).animate().alpha(target).start()
        findViewById<ImageView>(R.id.mute).animate().alpha(target).start()
        findViewById<TextView>(R.id.count_view).animate().alpha(target).start()
        findViewById<TextView>(R.id.switch_view).animate().alpha(target).start()
    }

    private fun swapViews() {
        // Needs a child in each frame; otherwise nothing moves.
        if (findViewById<FrameLayout>(R.id.locale_view).childCount>0 && findViewById<FrameLayout>(R.id.remote_view).childCount>0) {
            val small = findViewById<FrameLayout>(R.id.locale_view).getChildAt(0)
            // Each view is removed before being added elsewhere, as addView throws for a child
            // that still has a parent.
            findViewById<FrameLayout>(R.id.locale_view).removeView(small)
            val big = findViewById<FrameLayout>(R.id.remote_view).getChildAt(0)
            findViewById<FrameLayout>(R.id.remote_view).removeView(big)
            findViewById<FrameLayout>(R.id.locale_view).addView(big)
            // remote_view is a FrontView, so a SurfaceView child moved in here is raised to the
            // top, and the one moved out had its Z-order flags cleared by that removeView.
            findViewById<FrameLayout>(R.id.remote_view).addView(small)
        }
    }

    /**
     * Swaps only while locale_view holds the view tagged locale, leaving the local view in
     * remote_view; if the views are already exchanged, or a frame is empty, it does nothing.
     */
    override fun swapViewsIfLocal() {
        if (findViewById<FrameLayout>(R.id.locale_view).childCount>0 && findViewById<FrameLayout>(R.id.remote_view).childCount>0) {
            val small = findViewById<FrameLayout>(R.id.locale_view).getChildAt(0)
            if (small.tag == "locale") {
                findViewById<FrameLayout>(R.id.locale_view).removeView(small)
                val big = findViewById<FrameLayout>(R.id.remote_view).getChildAt(0)
                findViewById<FrameLayout>(R.id.remote_view).removeView(big)
                findViewById<FrameLayout>(R.id.locale_view).addView(big)
                findViewById<FrameLayout>(R.id.remote_view).addView(small)
            }
        }
    }

    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    override fun onBindLocalView(localView: View) {
        LogUtil.d("VideoDate", localView.toString())
        // Clearing first keeps one child per frame, which the swap methods read at index 0.
        findViewById<FrameLayout>(R.id.locale_view).removeAllViews()
        findViewById<FrameLayout>(R.id.locale_view).addView(localView)
        // The tag lets swapViewsIfLocal tell which frame holds the local view.
        localView.tag = "locale"
    }

    override fun onBindRemoteView(remoteView: View) {
        LogUtil.d("VideoDate", remoteView.toString())
        findViewById<FrameLayout>(R.id.remote_view).removeAllViews()
        findViewById<FrameLayout>(R.id.remote_view).addView(remoteView)
        remoteView.tag = "remote"
        findViewById<FrontView>(R.id.remote_view).singleClick {
            swapViews()
        }
    }

    override fun isLightStatusBar(): Boolean {
        return false
    }
}
