/*
 * Runs as an invisible step that either joins an existing voice room or lets the user create one,
 * then opens the voice room screen. A `roomId` extra of 0 or more sends that id to the presenter's
 * `joinRoom`; with no extra, the create dialog opens and its submit forwards to `createRoom`. The
 * presenter answers through the View callbacks: on success the activity routes to
 * "/message/voiceroom" and finishes, and on failure it shows a toast and finishes. A new intent on
 * a running instance goes through the same handling.
 */
package vchat.common.voice.join

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import vchat.common.base.view.BaseFullTranslucentActivity
import vchat.common.mvp.LocaleException
import vchat.common.voice.RoomInfo
import vchat.common.voice.selectedCategory
import vchat.common.widget.ToastUtils

/**
 * 创建voice或直接加入房间的中转页
 */
class JoinRoomActivity : BaseFullTranslucentActivity<JoinRoomContract.Presenter>(),
    JoinRoomContract.View {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, JoinRoomActivity::class.java))
        }

        @JvmStatic
        fun start(context: Context, roomId: Long) {
            val intent = Intent(context, JoinRoomActivity::class.java)
            // The key "roomId" must match the one read in `handleIntent`.
            intent.putExtra("roomId", roomId)
            context.startActivity(intent)
        }
    }

    override fun showError(e: LocaleException) {
        ToastUtils.show(e.message)
        finish()
    }

    override fun onJoinFailed(e: LocaleException) {
        createDialog.dismiss()
        ToastUtils.show(e.message)
        finish()
    }

    override fun onRoomCreated(info: RoomInfo) {
        // Stored so the next create dialog preselects this category.
        selectedCategory = info.category
        createDialog.dismiss()
        ARouter.getInstance().build("/message/voiceroom").navigation(this)
        finish()
    }

    override fun onRoomJoined(info: RoomInfo) {
        ARouter.getInstance().build("/message/voiceroom").navigation(this)
        finish()
    }

    override fun createPresenter(): JoinRoomContract.Presenter? {
        return JoinRoomPresenter()
    }

    /**
     * Built once on first use, when the presenter already exists; if it was never shown,
     * `onJoinFailed` still builds it just to dismiss it.
     */
    private val createDialog by lazy {
        CreateRoomDialog(
            this,
            object : CreateRoomDialog.OnSubmit {
                override fun submit(name: String, category: Int, openSwitch: Int) {
                    presenter.createRoom(name, category, openSwitch)
                }
            }).apply {
            // Cancelling the dialog closes the activity instead of leaving the empty page open.
            setOnCancelListener { this@JoinRoomActivity.finish() }
        }
    }

    private fun showCreateDialog() {
        createDialog.show()
    }

    private fun joinRoomById(roomId: Long) {
        presenter.joinRoom(roomId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.let { handleIntent(it) }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { handleIntent(it) }
    }

    private fun handleIntent(intent: Intent) {
        // A missing extra gives -1, which leads to create; an id of 0 is greater than -1, so it
        // joins.
        val id = intent.getLongExtra("roomId", -1)
        if (id > -1) {
            joinRoomById(id)
        } else {
            showCreateDialog()
        }
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations closes the page with no transition.
        overridePendingTransition(0, 0)
    }
}
