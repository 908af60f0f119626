/*
 * Shows one face template passed in the intent under "data" and lets the user start a face change
 * from it. onCreate loads the template's image, title, source and use count, and hands its id to a
 * MagicFaceMakerPresenter. Both change buttons and requestCamera open MagicFaceMakerActivity with
 * that id, and the last-face row asks the presenter to save. On each resume, refreshFaceButtons
 * reads the package-level data value and picks which buttons to show.
 */
package vchat.contacts.magicface.template

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.brinotia.deercommon.ui.FaceToolbar
import com.kevin.core.imageloader.FaceImageView

import vchat.common.mvp.ForegroundActivity
import vchat.common.widget.ContactTitleBar
import vchat.contacts.R
import vchat.contacts.magicface.MagicFaceTemplate
import vchat.contacts.magicface.change.MagicFaceMakerActivity
import vchat.contacts.magicface.change.MagicFaceMakerContract
import vchat.contacts.magicface.change.MagicFaceMakerPresenter
import vchat.contacts.magicface.data

@Route(path = "/contacts/magic_face/template")
class MagicFaceTemplateActivity : ForegroundActivity<MagicFaceMakerContract.Presenter>(), MagicFaceMakerContract.View {

    /**
     * Assigned in onCreate before any click listener is attached, so the listeners and
     * requestCamera can read it.
     */
    private lateinit var template: MagicFaceTemplate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // OR-ing keeps the window's existing flags and only adds translucent status.
        window.attributes.flags = window.attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        setContentView(R.layout.magic_face_template_activity)
        window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        findViewById<ContactTitleBar>(R.id.title_bar).setBackgroundColor(Color.TRANSPARENT)
        findViewById<FaceToolbar>(R.id.toolbar).setLeftImage(com.brinotia.deercommon.R.mipmap.topbar_back_white)
        template = intent.getParcelableExtra<MagicFaceTemplate>("data")
        // The animation call and load are chained on the same view, with template.thumb passed
        // alongside originUrl.
        findViewById<FaceImageView>(R.id.image).play("pulltorefresh_animation.json",0.5f).load(template.originUrl,template.thumb)
        findViewById<TextView>(R.id.change_face_btn).setOnClickListener {
            MagicFaceMakerActivity.start(this, template.id)
        }
        findViewById<TextView>(R.id.change_face_btn_s).setOnClickListener {
            MagicFaceMakerActivity.start(this, template.id)
        }
        findViewById<LinearLayout>(R.id.change_face_last).setOnClickListener {
            presenter.save()
        }
        findViewById<TextView>(R.id.change_face_source).text = "source:${template.source}"
        findViewById<TextView>(R.id.change_face_title).text = template.title
        findViewById<TextView>(R.id.change_face_user_count).text = template.usedCount.toString()
        // Gives the presenter this template's id in onCreate, before any save click can reach it.
        presenter.setMagicId(template.id)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the buttons follow the current value of data after the user
        // comes back from another screen.
        refreshFaceButtons()
    }

    private fun refreshFaceButtons() {
        val face = data
        // Null or empty shows only the single change button; otherwise the button row shows, the
        // face is previewed and setPhotoUri runs again on each resume.
        if (face.isNullOrEmpty()) {
            findViewById<TextView>(R.id.change_face_btn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.change_face_btn_layout).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.change_face_btn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.change_face_btn_layout).visibility = View.VISIBLE
            findViewById<FaceImageView>(R.id.face_image_view).load(face)
            presenter.setPhotoUri(face)
        }
    }

    override fun createPresenter(): MagicFaceMakerContract.Presenter {
        return MagicFaceMakerPresenter()
    }

    /**
     * The view contract's camera request opens the maker screen for this template instead.
     */
    override fun requestCamera() {
        MagicFaceMakerActivity.start(this, template.id)
    }

    /**
     * Previews are not drawn on this screen, so the bitmap is ignored.
     */
    override fun showPreview(bitmap: Bitmap) {
    }

    override fun isLightStatusBar(): Boolean {
        return false
    }
}
