/*
 * Binds a LoadMoreStatus to a footer row with three views. Status 0 shows the animation; status 3
 * shows retry, hides the logo and makes a row tap call retryCallback; any other or null status
 * shows only the logo.
 */
package vchat.contacts.slide.server

import android.view.View
import android.widget.ImageView
import vchat.common.page.AbsPageAdapter
import vchat.common.page.LoadMoreStatus

class StatusHo(itemView: View) : AbsPageAdapter.ViewHolder<LoadMoreStatus>(itemView) {

    private lateinit var animView: View
    private lateinit var retryView: ImageView
    private lateinit var logoView: View

    private lateinit var retryCallback: AbsPageAdapter.RetryCallback

    override fun bind(ho: LoadMoreStatus?, position: Int) {
        animView.visibility = if (ho != null && ho.status == 0) View.VISIBLE else View.GONE
        retryView.visibility = if (ho != null && ho.status == 3) {
            View.VISIBLE
        } else View.GONE
        logoView.visibility = if (ho != null && ho.status == 3) {
            View.GONE
        } else View.VISIBLE
        if (ho != null && ho.status == 3) {
            itemView.setOnClickListener {
                retryCallback.retry()
            }
        } else {
            // Removing the listener stops a reused holder from keeping the retry tap of an earlier
            // bind.
            itemView.setOnClickListener(null)
        }
    }
}
