/*
 * Screen for finding another user by phone number or ID: typed text becomes a tappable "search:
 * keyword" row, and tapping that row asks the presenter to look the user up. The presenter answers
 * through showResult, which either opens the first match's detail page and records where the
 * contact came from, or turns the row into an empty-result notice. The keyword field is shared
 * state: the text watcher writes it and the row's click handler sends it. A share item and its
 * activity result go through ShareHelper with the same two codes.
 */
package vchat.contacts.search.net

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.brinotia.deercommon.ui.FaceToolbar
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundActivity
import vchat.common.provider.ProviderFactory
import vchat.common.share.ShareHelper
import vchat.contacts.R
import vchat.contacts.widget.ClearableEditText

@Route(path = "/contacts/search/net")
class SearchNetFriendActivity : ForegroundActivity<SearchNetFriendPresent>(),
        SearchNetFriendContract.View {

    lateinit var etSearch: ClearableEditText
    lateinit var tvSearchResultContent: TextView
    lateinit var llSearch: LinearLayout
    lateinit var tvSearchEmpty: TextView
    lateinit var searchResultContainer: ConstraintLayout
    lateinit var emptyView: View
    lateinit var mToolbar: FaceToolbar
    private var keyword: String? = null

    @SuppressLint("CheckResult")
    private fun initViews() {
        etSearch = findViewById(R.id.et_search)
        val ivSearchResult = findViewById<AppCompatImageView>(R.id.iv_search_result)
        tvSearchResultContent = findViewById(R.id.tv_search_result_content)
        llSearch = findViewById(R.id.ll_search)
        tvSearchEmpty = findViewById(R.id.tv_search_empty)
        searchResultContainer = findViewById(R.id.search_result_container)
        emptyView = findViewById(R.id.empty_view)
        mToolbar = findViewById(R.id.toolbar)
        mToolbar.getLeftTitle().setText(getString(R.string.friend_add))
        mToolbar.setLeftClickListener(View.OnClickListener {
            finish()
        })
        // Show the soft keyboard shortly after the screen opens
        Observable
                .timer(100, TimeUnit.MILLISECONDS)
                .subscribe(Consumer<Long> {
                    // Observable.timer emits on RxJava's computation scheduler, so the keyboard
                    // call is posted back to the view's UI thread.
                    etSearch.post {
                        val imm = etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(etSearch, 0)
                    }
                })
        etSearch.setHint(R.string.contacts_input_phone_or_id_search)
        etSearch.setFocusable(true)
        etSearch.requestFocus()
        val shareItem = findViewById<LinearLayout>(R.id.share_item)
        shareItem.setOnClickListener { view: View? ->
            ShareHelper.shareApp(this, true, "5", "203")
        }
    }

    private fun initListeners() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The trim predicate it <= ' ' strips spaces and control characters at both ends,
                // so input made only of blanks counts as empty and hides the row.
                keyword = s.toString().trim { it <= ' ' }

                if (!TextUtils.isEmpty(keyword)) {
                    searchResultContainer.setClickable(true)
                    searchResultContainer.setVisibility(View.VISIBLE)
                    llSearch.setVisibility(View.VISIBLE)
                    // Typing again hides an earlier empty-result notice, which makes the row
                    // searchable again through the guard in its click handler below.
                    tvSearchEmpty.setVisibility(View.GONE)
                    tvSearchResultContent.setText(resources.getString(R.string.contacts_search) + ":" + keyword)
                } else {
                    searchResultContainer.setVisibility(View.GONE)
                    llSearch.setVisibility(View.GONE)
                    tvSearchResultContent.setText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Tapping the background drops focus and hides the keyboard; HIDE_NOT_ALWAYS leaves it
        // open if it was shown with SHOW_FORCED.
        emptyView.setOnClickListener {
            etSearch.clearFocus()
            val imm = etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
        }

        etSearch.setOnClearableClickListener { }

        searchResultContainer.setOnClickListener(View.OnClickListener {
            // While the empty notice is showing, the row is only a message, so taps send no new
            // search until the text changes.
            if (tvSearchEmpty.getVisibility() == View.VISIBLE) {
                return@OnClickListener
            }
            presenter.searchUser(keyword)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.contacts_activity_search_net_friend
    }

    fun onBackPress(view: View) {
        finish()
    }

    protected override fun createPresenter(): SearchNetFriendPresent? {
        return SearchNetFriendPresent()
    }

    /**
     * initViews must run first, because initListeners reads the lateinit views and would throw if
     * they were not yet assigned.
     */
    override fun onCreate2(bundle: Bundle?) {
        initViews()
        initListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reports whether the share came back with RESULT_OK, using the same two codes that
        // shareApp receives in initViews.
        if (requestCode == 4132) {
            ShareHelper.noOpShare(
                    resultCode == RESULT_OK,
                    "5",
                    "203"
            )
        }
    }

    override fun showResult(type: Int, list: List<UserBase>?) {
        // Only the first user in the list is opened; a type of 1 with a null or empty list matches
        // neither branch and leaves the screen unchanged.
        if (type == 1 && list != null && !list.isEmpty()) {
            val postcard = ARouter.getInstance().build("/contacts/detail")
            postcard.withLong("user_id", list[0].userId)
            postcard.navigation()
            ProviderFactory.getInstance().getRelationProvider().saveUserSource(list[0].userId, 1)
        } else if (type == 0) {
            // Type 0 keeps the row visible but swaps the keyword text for the empty notice.
            searchResultContainer.setVisibility(View.VISIBLE)
            tvSearchEmpty.setVisibility(View.VISIBLE)
            llSearch.setVisibility(View.GONE)
            tvSearchResultContent.setText("")
        }
    }
}
