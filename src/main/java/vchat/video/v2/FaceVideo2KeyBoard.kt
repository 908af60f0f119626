/*
 * Text input dialog fragment. It fills the whole screen with no dim, and after a short delay it
 * focuses the edit field and asks the input method to show the keyboard. A SoftKeyboardStateHelper
 * on the root view reports keyboard changes, and a hide closes the dialog. Child views are found
 * through findChildView, which caches lookups in viewCache. onDestroyView clears that cache, so
 * lookups on a recreated view search the new hierarchy.
 */
package vchat.video.v2

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import vchat.common.mvp.BaseFragmentDialog
import vchat.common.mvp.ForegroundPresenter
import vchat.common.util.SoftKeyboardStateHelper
import vchat.video.R

/**
 * Full-screen text input dialog. Non-empty text is passed to callBack, and the dialog closes on
 * send, on a tap outside the input, or when the keyboard hides. The no-argument constructor, which
 * the framework uses when it recreates the fragment, leaves callBack null, so the dialog then
 * dismisses itself in onViewCreated.
 */
class FaceVideo2KeyBoard(callBack: ((CharSequence) -> Unit)?) : BaseFragmentDialog<ForegroundPresenter<*>>(), SoftKeyboardStateHelper.SoftKeyboardStateListener {
  constructor() : this(null)

  val sendCallback = callBack
  /**
   * Created lazily by findChildView. A cached null is searched again on the next lookup, because
   * only non-null entries skip findViewById.
   */
  private var viewCache: HashMap<Int, View?>? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.fragment_key_board_theme)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.face_video_2_key_board_layout, null)
  }

  override fun onStart() {
    super.onStart()
    dialog?.window?.run {
      val lp = attributes
      lp.dimAmount = 0.0f
      lp.width = WindowManager.LayoutParams.MATCH_PARENT
      lp.height = WindowManager.LayoutParams.MATCH_PARENT
      lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
      attributes = lp
    }

  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val helper = SoftKeyboardStateHelper(view)
    helper.addListener(this)
    view.setOnClickListener {
      dismiss()
    }

    (findChildView(R.id.send) as ImageView).setOnClickListener {
      val content = (findChildView(R.id.edit_text) as EditText).text
      // Null or zero-length text is ignored and the dialog stays open.
      if (content?.isNotEmpty() != true) {
        return@setOnClickListener
      }
      (findChildView(R.id.edit_text) as EditText).setText("")
      sendCallback?.invoke(content)
      dismiss()
    }

    (findChildView(R.id.edit_text) as EditText).postDelayed({
      context?.run {
        (findChildView(R.id.edit_text) as EditText).requestFocus()
        val inputMethodManager = ContextCompat.getSystemService(this, InputMethodManager::class.java)
        inputMethodManager?.showSoftInput(findChildView(R.id.edit_text) as EditText, InputMethodManager.SHOW_IMPLICIT)
      }
    }, 200)
    if (sendCallback == null) {
      dismiss()
    }
  }

  fun clearViewCache() {
    viewCache?.clear()
  }

  /**
   * Showing the keyboard needs no action; only a hide closes the dialog.
   */
  override fun onKeyboardShown(i: Int) {
  }

  override fun onKeyboardHidden() {
    dismiss()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }

  // Looks up a child of the root view, caching the result by id.
  fun findChildView(id: Int): View? {
    val viewCache = this.viewCache ?: HashMap<Int, View?>().apply {
      this@FaceVideo2KeyBoard.viewCache = this
    }
    var view: View? = viewCache[id]
    if (view == null) {
      // Before the view exists or after it is destroyed, this returns null and caches nothing.
      val rootView = this.view ?: return null
      view = rootView.findViewById(id)
      viewCache[id] = view
    }
    return view
  }
}
