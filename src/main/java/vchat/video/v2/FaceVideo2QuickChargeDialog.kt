/*
 * Shows a bottom dialog with up to two diamond top-up products and the user's current diamond
 * count. After the view is created it asks the presenter to load products. The presenter then
 * calls back either showProducts or dismissDialog. Tapping a product card opens a PayDialog for
 * that product as a child dialog.
 */
package vchat.video.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import vchat.common.entity.ProductInfo
import vchat.common.mvp.BottomFragmentDialog
import vchat.common.widget.dialog.PayDialog
import vchat.video.R

class FaceVideo2QuickChargeDialog :
    BottomFragmentDialog<FaceVideo2QuickChargeContract.Presenter>(),
    FaceVideo2QuickChargeContract.View {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null parent, the layout params of the layout's root element are not applied.
        return inflater.inflate(R.layout.face_video_2_quick_charge_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a context, the dialog closes before any click is wired or any load starts.
        if (context == null) {
            dismiss()
            return
        }
        requireView().findViewById<ImageView>(R.id.arrow).setOnClickListener {
            dismiss()
        }

        // Loading runs asynchronously, so nothing is shown here; the result comes back through
        // showProducts or dismissDialog.
        presenter.loadProducts()
    }

    override fun showProducts(list: List<ProductInfo>, count: Long) {
        // The product group is made visible only once products have arrived.
        requireView().findViewById<Group>(R.id.group).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.title).text =
            getString(R.string.face_video2_quick_charge_title, count)
        // The presenter throws on an empty list, so list[0] exists here.
        requireView().findViewById<TextView>(R.id.product_1_diamond).text =
            list[0].diamond.toString()
        // priceFormatter rounds the price to cents first. For example, 12.0 becomes 1200 and shows
        // as "12", 9.5 becomes 950 and shows as "9.5", and 9.999 becomes 1000 and shows as "10".
        requireView().findViewById<TextView>(R.id.product_1_cost).text =
            getString(
                R.string.face_video2_quick_charge_cost,
                priceFormatter(list[0].real_price)
            )
        // With a single product, the second card is hidden, so the dialog shows one choice.
        if (list.size < 2) {
            requireView().findViewById<FrameLayout>(R.id.product_2).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.product_2_diamond).text =
                list[1].diamond.toString()
            requireView().findViewById<TextView>(R.id.product_2_cost).text =
                getString(
                    R.string.face_video2_quick_charge_cost,
                    priceFormatter(list[1].real_price)
                )
        }
        requireView().findViewById<FrameLayout>(R.id.product_1).setOnClickListener {
            PayDialog(list[0], "39")
                .show(childFragmentManager)
        }
        // The second card only needs list[1] when it can be tapped, and a GONE card receives no
        // clicks.
        requireView().findViewById<FrameLayout>(R.id.product_2).setOnClickListener {
            PayDialog(list[1], "39")
                .show(childFragmentManager)
        }
    }

    override fun dismissDialog() {
        dismiss()
    }

    /**
     * The base dialog obtains its presenter through this method.
     */
    override fun createPresenter(): FaceVideo2QuickChargeContract.Presenter {
        return FaceVideo2QuickChargePresenter()
    }

    // Whole amounts are shown without decimals
    private val priceFormatter = { price: Double ->
        val n = Math.round(price * 100).toInt()
        if (n % 100 == 0) {
            (n / 100).toString()
        } else {
            (n / 100f).toString()
        }
    }

}
