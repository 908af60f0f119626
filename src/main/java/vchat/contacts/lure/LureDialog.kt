/*
 * Shows a dialog that cannot be cancelled and that offers the product from a LureInfo, with three
 * video cover cards, a sale button and a wheel button that is hidden at first. The presenter is
 * built from the same LureInfo and drives the view through showCoverUsers, showProduct, showWheel
 * and onClose. Tapping the sale button or a card records the info as pending in LureManager and
 * opens a RoomPayListDialog. Every dismissal clears that pending info again.
 */
package vchat.contacts.lure

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import vchat.common.analytics.Analytics
import vchat.common.entity.LureCoverUsers
import vchat.common.entity.LureInfo
import vchat.common.entity.ProductInfo
import vchat.common.lure.LureManager
import vchat.common.manager.ConfigManager
import vchat.common.manager.LocalH5Provider
import vchat.common.manager.UserManager
import vchat.common.mvp.BaseFragmentDialog
import vchat.common.widget.LureSaleBtn
import vchat.common.widget.LureVideoCardView
import vchat.common.widget.dialog.RoomPayListDialog
import vchat.contacts.R

class LureDialog(private val lureInfo:LureInfo?):BaseFragmentDialog<LureDialogPresenter>(),LureDialogContract.View{
    /**
     * Gives the framework a no-argument constructor for re-creating the fragment; such an instance
     * has no LureInfo, so onViewCreated dismisses it at once.
     */
    constructor(): this(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is built, which is why it runs here in
        // onCreate and not later.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.lure_dialog_theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without a parent, so the layout params on the root of the XML are
        // not applied.
        return inflater.inflate(R.layout.lure_dialog_layout,null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This runs however the dialog closes, so the pending LureInfo set by openPayDialog does
        // not outlive this dialog.
        LureManager.getInstance().setPendingInfo(null)
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.title).typeface = ConfigManager.getInstance().typeface
        view.findViewById<ImageView>(R.id.control).setOnClickListener {
            // While the wheel is shown, users whose type isn't 2 go to the presenter instead of closing
            if(this@LureDialog.view?.findViewById<FrameLayout>(R.id.btn_wheel)?.visibility == View.VISIBLE &&
                UserManager.getInstance().userInfo.type!=2){
                presenter.onCloseClicked()
            }else{
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.refresh).setOnClickListener {
            presenter.refreshCovers()
        }
        // The presenter starts only once the view exists, because its callbacks, such as
        // showCoverUsers, reach the views through requireView.
        presenter.start()
        // The sale button passes true, so cancelling the pay dialog it opens reports back through
        // presenter.onPayCancelled; tapping a card passes false and does not.
        view.findViewById<LureSaleBtn>(R.id.btn).setOnClickListener {
            openPayDialog(true)
        }
        view.findViewById<LureVideoCardView>(R.id.video_1).setOnClickListener {
            openPayDialog(false)
        }
        view.findViewById<LureVideoCardView>(R.id.video_2).setOnClickListener {
            openPayDialog(false)
        }
        view.findViewById<LureVideoCardView>(R.id.video_3).setOnClickListener {
            openPayDialog(false)
        }
        view.findViewById<FrameLayout>(R.id.btn_wheel).setOnClickListener {
            // Opens the lucky wheel page from the config, then closes this dialog, which also
            // clears the pending info in onDismiss.
            LocalH5Provider.getInstance().openUrlWithFrom(context, ConfigManager.getInstance().configInfo.h5.luckyWheel,"111")
            dismiss()
        }
        // The show event is tracked before the null check, so it is recorded even for an instance
        // that dismisses itself right away.
        Analytics.instance.trackShowEventSimple("123")
        if(lureInfo == null){
            dismiss()
        }
    }

    /**
     * The pending info is set before any checks, but nothing opens unless lureInfo, its product
     * and the host activity are all non-null. The pay dialog goes on the activity's fragment
     * manager, not on this dialog's child manager.
     */
    private fun openPayDialog(isAuto:Boolean){
        LureManager.getInstance().setPendingInfo(lureInfo)
        lureInfo?.product?.let { product ->
            activity?.let {
                RoomPayListDialog(product,"26").apply {
                    setCallBack(object :RoomPayListDialog.CallBack{
                        override fun onCancel() {
                            if(isAuto){
                                this@LureDialog.presenter?.onPayCancelled()
                            }
                        }
                    })
                }.show(it.supportFragmentManager)
            }
        }

    }

    /**
     * Fills the cards by index: a list of two fills video_1 and video_2 and leaves video_3 as it
     * was, and any users past the third are ignored.
     */
    override fun showCoverUsers(users: List<LureCoverUsers>) {
        users.getOrNull(0)?.let {
            requireView().findViewById<LureVideoCardView>(R.id.video_1).setData(it)
        }
        users.getOrNull(1)?.let {
            requireView().findViewById<LureVideoCardView>(R.id.video_2).setData(it)
        }
        users.getOrNull(2)?.let {
            requireView().findViewById<LureVideoCardView>(R.id.video_3).setData(it)
        }
    }

    override fun showProduct(product: ProductInfo) {
        requireView().findViewById<LureSaleBtn>(R.id.btn).setPrice(product)
        requireView().findViewById<TextView>(R.id.product_info).text = product.name
    }

    override fun showWheel() {
        showWheelAnimation()
    }


    /**
     * Swaps the sale controls for the wheel. INVISIBLE keeps their layout space, so the wheel can
     * take their place without a jump. The animator scales from 1.0 to 0.8 in 300 ms and then
     * back, repeating forever, so one full pulse takes 600 ms.
     */
    private fun showWheelAnimation(){
        requireView().findViewById<FrameLayout>(R.id.btn_wheel).visibility = View.VISIBLE
        requireView().findViewById<LureSaleBtn>(R.id.btn).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.product_info).visibility = View.INVISIBLE
        val animator = ValueAnimator.ofFloat(1.0f,0.8f).apply {
            duration = 300
            // Pulses the wheel button; stops the animation once the view is gone
            addUpdateListener {
                (it.animatedValue as? Float)?.let {
                    if(view?.findViewById<FrameLayout>(R.id.btn_wheel) !=null) {
                        view?.findViewById<FrameLayout>(R.id.btn_wheel)?.scaleX = it
                        view?.findViewById<FrameLayout>(R.id.btn_wheel)?.scaleY = it
                    }
                    else{
                        cancel()
                    }
                }
            }
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
        }
        animator.start()


    }

    /**
     * Card taps that come through the presenter open the pay dialog in non-auto mode, so a cancel
     * is not reported back.
     */
    override fun onVideoCardClick() {
        openPayDialog(false)
    }

    override fun onClose() {
        dismiss()
    }

    /**
     * The presenter gets the same LureInfo that this dialog uses for payment.
     */
    override fun createPresenter(): LureDialogPresenter {
        return LureDialogPresenter(lureInfo)
    }

    override fun isDialogCancelable(): Boolean {
        return false
    }
}
