package vchat.common.widget.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import vchat.common.R

/**
 * Offers VIP: a title, a summary and one button. The button runs onOk, the close icon onClose;
 * both then close the dialog, which ignores back and outside taps.
 */
class VipDialog(context: Context,
                @StringRes title: Int,
                @StringRes summary: Int,
                @StringRes button: Int,
                private val onOk: () -> Unit,
                private val onClose: () -> Unit) : BaseDialog(context) {

    init {
        setContentView(R.layout.common_vip_dialog)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.dialog_title)?.setText(title)
        findViewById<TextView>(R.id.content)?.setText(summary)
        findViewById<TextView>(R.id.btn_ok)?.apply {
            setText(button)
            setOnClickListener {
                onOk()
                dismiss()
            }
        }
        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            onClose()
            dismiss()
        }
    }
}
