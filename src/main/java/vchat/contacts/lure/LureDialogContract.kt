/*
 * Declares the callbacks LureDialog implements, letting its presenter fill covers and product,
 * show the wheel and close it.
 */
package vchat.contacts.lure

import vchat.common.entity.LureCoverUsers
import vchat.common.entity.ProductInfo
import vchat.common.mvp.ForegroundView

interface LureDialogContract {
    interface View:ForegroundView{
        fun showCoverUsers(users:List<LureCoverUsers>)
        fun showProduct(product: ProductInfo)
        fun onClose()
        fun onVideoCardClick()
        fun showWheel()
    }
}
