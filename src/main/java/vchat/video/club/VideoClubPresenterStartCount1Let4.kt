package vchat.video.club

import android.view.View
import vchat.common.manager.LocalH5Provider
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.TipsDialog
import vchat.video.R

public suspend fun VideoClubPresenter.startCount1Let4() {
        val presenterStorage = this

        // Any earlier dialog is dismissed and cleared first, so only one tips dialog is held at
        // once.
        val localStorage = presenterStorage.tipsDialog
        if (localStorage != null) {
            localStorage?.dismiss()
        }
        presenterStorage.tipsDialog = null
        val build = TipsDialog.newBuilder()
        build.setTitleRes(R.string.video_club_auto_exit_tip_dialog_des)
        build.setOkTextRes(R.string.yes)
        build.setOkListener(object : DialogBtnListener<TipsDialog> {
            override fun onClick(tipsDialog: TipsDialog, view: View?): Boolean {
                LocalH5Provider.getInstance().openRecharge(presenterStorage.context2, "", "?from=38")
                return false
            }
        })

        val dialog = build.create(presenterStorage.context2)
        dialog.show()
        // Stored so the next call can dismiss it.
        presenterStorage.tipsDialog = dialog
        // The view hears of the auto exit only after the dialog shows.
        presenterStorage.view?.setBlurVisible(true)
}
