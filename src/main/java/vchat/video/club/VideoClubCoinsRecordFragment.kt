/*
 * Bottom dialog that lists the coin records passed to its constructor, one row per record with a
 * title, a timestamp and a price. onViewCreated picks one of three states: with no list it closes,
 * with an empty list it shows the empty view, and otherwise it sets up the RecyclerView with the
 * adapter, a vertical layout and a 1-pixel divider. The nested Adapter formats each record.
 */
package vchat.video.club

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brinotia.deercommon.ui.EmptyView

import java.text.SimpleDateFormat
import java.util.Locale

import vchat.common.mvp.BottomFragmentDialog
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.video.R

class VideoClubCoinsRecordFragment(private val coinItems: List<VideoClubContract.CoinItem>?) : BottomFragmentDialog<ForegroundPresenter<ForegroundView>>() {

    /**
     * A fragment recreated by the framework through this constructor has no records, and
     * onViewCreated then closes it.
     */
    constructor() : this(null)

    private val adapter = Adapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.video_club_coin_list_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.arrow)?.setOnClickListener{
            dismiss()
        }
        // An empty list shows the EmptyView and leaves the RecyclerView without an adapter.
        if(coinItems == null){
            dismiss()
        } else if(coinItems.isEmpty()){
            requireView().findViewById<EmptyView>(R.id.empty).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false)
            val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            // Thin single-colour line between records
            decoration.setDrawable(object : ColorDrawable(0xFFE0E0E0.toInt()) {
                // DividerItemDecoration takes the line thickness from the drawable's intrinsic
                // height, which a plain ColorDrawable does not provide.
                override fun getIntrinsicHeight(): Int = 1
            })
            requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(decoration)
            adapter.setNewData(coinItems)
        }
    }

    class Adapter : BaseQuickAdapter<VideoClubContract.CoinItem, BaseViewHolder>(R.layout.video_club_coin_list_item){
        /**
         * Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
         */
        private val dateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.ENGLISH)

        override fun convert(helper: BaseViewHolder, item: VideoClubContract.CoinItem) {
            val titleTv :TextView = helper.getView(R.id.title)
            val timeTv :TextView = helper.getView(R.id.time)
            val priceTv :TextView = helper.getView(R.id.price)
            // Both titles take the user's showRemarkName. Only the string resource differs between
            // the two branches.
            if(item.type == 25){ //加时
                titleTv.text = helper.itemView.context.getString(R.string.video_club_coin_list_item_time_title,
                    item.user.showRemarkName)
            } else {
                titleTv.text = helper.itemView.context.getString(R.string.video_club_coin_list_item_gift_title,
                    item.user.showRemarkName)
            }
            // item.time is in seconds, so it is multiplied by 1000 to get the milliseconds that
            // format expects.
            timeTv.text = dateFormat.format(1000L * (item.time))
            // The price is shown with a leading plus sign.
            priceTv.text = "+" + item.price
        }

    }
}
