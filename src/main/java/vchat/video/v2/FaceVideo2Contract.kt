package vchat.video.v2

import vchat.common.call.CallManager
import vchat.common.entity.ChargeInfo
import vchat.common.greendao.im.ImGiftBean
import vchat.common.greendao.user.UserBase
import vchat.common.im.bean.DisplayMessage
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

/**
 * 视频通话页 contract。
 */
interface FaceVideo2Contract {

    interface View : ForegroundView {
        fun onBindLocalView(view: android.view.View)

        fun onBindRemoteView(view: android.view.View)

        /** voice: the call is under way; paid: it is charged; end: it is over. */
        fun updateLayout(voice: Boolean, paid: Boolean, end: Boolean)

        /** Call time in milliseconds. */
        fun updateTime(time: Long)

        /** insufficient true: the call ended because the diamonds ran out. */
        fun onCallFinished(insufficient: Boolean?, operator: CallManager.CallOperator?)

        fun bindUser(isFree: Boolean, user: UserBase, mFeeCoin: Long)

        fun showChargeDialog(user: UserBase, info: ChargeInfo, isVoice: Boolean)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        /** granted: the permissions were just granted through the system prompt. */
        abstract fun start(granted: Boolean)

        abstract fun answer(voice: Boolean)

        abstract fun refuse()

        abstract fun hangUp()

        abstract fun onSwitchCamera()

        abstract fun onPermissionDenied()

        abstract fun onRefuseNoMoney()

        /** A message of the call's chat as a row of the message list; null for other kinds. */
        abstract fun toMessageData(message: DisplayMessage): MessageData?
    }

    /** A row of the in-call chat: type 0 text in, 1 text out, 2 gift in, 3 gift out. */
    class MessageData(
        val id: Int,
        val type: Int,
        val messageIn: MessageIn? = null,
        val messageOut: MessageOut? = null,
        val giftIn: GiftIn? = null,
        val giftOut: GiftOut? = null
    )

    /** translateState: 0 translating, 1 translated, 2 failed. */
    class MessageIn(val content: CharSequence, var translateState: Int = 0, var translation: String = "")

    class MessageOut(val text: CharSequence)

    class GiftIn(val gift: ImGiftBean, val text: CharSequence)

    class GiftOut(val gift: ImGiftBean, val text: CharSequence)
}
