/*
 * Vertical chat list that stacks items from the bottom and scrolls to each one that addMessage
 * appends. A multi-type adapter picks a row provider by MessageData.type: 0 incoming text, 1
 * outgoing text, 2 incoming gift, 3 outgoing gift. Incoming text rows show the translation
 * progress, the translation or a tappable error. Tapping the error resets the state, redraws the
 * row and reports the message to the IMessageView given through setListener.
 */
package vchat.video.v2

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.kevin.core.utils.DensityUtil
import vchat.video.R
import vchat.video.v2.FaceVideo2Contract.MessageData

class FaceVideo2MessageView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

  private val adapter = Adapter()

  init {
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false).apply {
      stackFromEnd = true
    }
    // Adds a 4 dp gap above every row through the item decoration.
    val padding = DensityUtil.dpToPx(context, 4f)
    addItemDecoration(object : RecyclerView.ItemDecoration() {
      override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.set(0, padding, 0, 0)
      }
    })
    setAdapter(adapter)
  }

  fun addMessage(messageData: MessageData) {
    adapter.addData(messageData)
    // Scrolls to the newly appended last index, for example index 0 after the first message.
    smoothScrollToPosition(adapter.data.size - 1)
  }

  fun setListener(l: IMessageView) {
    this.messageListener = l
  }

  /**
   * Matches rows on MessageData.id, not on position, and refreshes every row that has that id.
   */
  fun notifyMessageChanged(i: Int) {
    adapter.data.forEachIndexed { index, data ->
      if (data.id == i) {
        adapter.notifyItemChanged(index)
      }
    }
  }

  /**
   * This is lateinit, so a retry tap before setListener has run throws on access.
   */
  lateinit var messageListener: IMessageView

  private inner class Adapter : MultipleItemRvAdapter<MessageData, BaseViewHolder>(null) {
    init {
      // finishInitialize registers the providers through registerItemProvider; the adapter binds
      // rows through those providers.
      finishInitialize()
    }

    /**
     * Each type value is served by the provider whose viewType returns the same number.
     */
    override fun getViewType(item: MessageData): Int {
      return item.type
    }

    override fun registerItemProvider() {
      mProviderDelegate.registerProvider(MessageInItem())
      mProviderDelegate.registerProvider(MessageOutItem())
      mProviderDelegate.registerProvider(GiftOutItem())
      mProviderDelegate.registerProvider(GiftInItem())
    }
  }

  private inner class MessageInItem : AbsItemProvider() {
    override fun layout(): Int {
      return R.layout.face_video_2_messages_message_in
    }

    override fun viewType(): Int {
      return 0
    }

    // Translation stage: 0 in progress, 1 translated, 2 failed
    override fun convert(helper: BaseViewHolder, data: MessageData, position: Int) {
      helper.getView<TextView>(R.id.text).text = data.messageIn?.content

      val tranProgressIcon = helper.getView<FaceVideoTranProgressIcon>(R.id.tran_progress)
      if (data.messageIn?.translateState == 0) {
        helper.getView<TextView>(R.id.text_tran_error).visibility = View.GONE
        tranProgressIcon.visibility = View.VISIBLE
        helper.getView<TextView>(R.id.text_tran).visibility = View.GONE

      } else if (data.messageIn?.translateState == 1) {
        helper.getView<TextView>(R.id.text_tran_error).visibility = View.GONE
        tranProgressIcon.visibility = View.GONE
        helper.getView<TextView>(R.id.text_tran).visibility = View.VISIBLE
        helper.getView<TextView>(R.id.text_tran).text = data.messageIn?.translation
      } else if (data.messageIn?.translateState == 2) {
        helper.getView<TextView>(R.id.text_tran_error).visibility = View.VISIBLE
        tranProgressIcon.visibility = View.GONE
        helper.getView<TextView>(R.id.text_tran).visibility = View.GONE
        // The listener is only attached in the failed branch. A holder later rebound to another
        // state keeps it, but its error view is then hidden.
        helper.getView<TextView>(R.id.text_tran_error).setOnClickListener {
          // The state is set to 0 before notifying, so the rebind shows the progress icon while
          // the owner retries.
          data.messageIn?.translateState = 0
          this@FaceVideo2MessageView.getAdapter()?.notifyItemChanged(position)
          this@FaceVideo2MessageView.messageListener?.onMessageRetry(data)
        }
      }
    }
  }

  private class MessageOutItem : AbsItemProvider() {
    override fun layout(): Int {
      return R.layout.face_video_2_messages_message_out
    }

    override fun viewType(): Int {
      return 1
    }

    override fun convert(helper: BaseViewHolder, data: MessageData?, position: Int) {
      helper.setText(R.id.text, data?.messageOut?.text ?: "")
    }
  }

  private class GiftOutItem : AbsItemProvider() {
    override fun layout(): Int {
      return R.layout.face_video_2_messages_gift_out
    }

    override fun viewType(): Int {
      return 3
    }

    override fun convert(helper: BaseViewHolder, data: MessageData?, position: Int) {
      helper.setText(R.id.text, data?.giftOut?.text ?: "")
    }
  }

  private class GiftInItem : AbsItemProvider() {
    override fun layout(): Int {
      return R.layout.face_video_2_messages_gift_in
    }

    override fun viewType(): Int {
      return 2
    }

    override fun convert(helper: BaseViewHolder, data: MessageData?, position: Int) {
      helper.setText(R.id.text, data?.giftIn?.text ?: "")
    }
  }

  private abstract class AbsItemProvider : BaseItemProvider<MessageData, BaseViewHolder>()

  interface IMessageView {
    fun onMessageRetry(messageData: MessageData)
  }
}
