/*
 * Shows a reward screen on top of BaseRewardActivity, filled from the extras that start writes: a
 * message and image, an optional second title, and an index. The index picks where the action
 * button leads, and the screen closes after that.
 */
package vchat.common.task

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import kotlin.jvm.JvmStatic
import vchat.common.R
import vchat.common.analytics.Analytics
import vchat.common.entity.GotRewardBean
import vchat.common.manager.ConfigManager
import vchat.common.manager.LocalH5Provider
import vchat.common.reward.BaseRewardActivity

class TaskRewardActivity : BaseRewardActivity() {

    override fun onViewReady() {
        actionText.text = getString(R.string.task_dialog_reward_btn_179)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val res = intent?.getStringExtra("res")
        if (res != null) {
            setSecondTitle(res)
        }
        // The safe cast means a missing got_reward extra, or one of another Parcelable type,
        // leaves the icon and first title unset.
        val gotRewardBean = intent.getParcelableExtra<Parcelable>("got_reward") as? GotRewardBean
        if (gotRewardBean != null) {
            diamondIcon.loadImage(gotRewardBean.show_url)
            firstTitle.text = gotRewardBean.show_message
        }
    }

    override fun onActionClick() {
        // With index 0, the game center opens, or the set-cost page if the configured game center
        // address is empty. Any other index opens the task center, including the default -1 when
        // the extra is absent.
        val index = intent.getIntExtra("index", -1)
        if (index == 0) {
            if (TextUtils.isEmpty(ConfigManager.getInstance().configInfo.h5.gameCenter)) {
                Analytics.instance.trackEvent("206")
                LocalH5Provider.getInstance().openSetCost(this, "")
            } else {
                LocalH5Provider.getInstance().openGameCenter(this, "", "6")
            }
        } else {
            LocalH5Provider.getInstance().openTaskCenter(this, "", "2")
        }
        finish()
    }

    /**
     * This returns true when res is null or empty, for example when start was called with res =
     * null.
     */
    override fun shouldShowLoading(): Boolean {
        val res = intent?.getStringExtra("res")
        return res == null || res.isEmpty()
    }

    companion object {

        @JvmStatic
        fun start(context: Context, message: String, url: String, index: Int, res: String?) {
            val gotRewardBean = GotRewardBean(message, url)
            val intent = Intent(context, TaskRewardActivity::class.java)
            intent.putExtra("got_reward", gotRewardBean)
            intent.putExtra("index", index)
            intent.putExtra("res", res)
            context.startActivity(intent)
        }
    }
}
