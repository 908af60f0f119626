/*
 * Shows another user's profile screen. loadContact works out which user the launching intent
 * names, hides the old content and asks the presenter to load that user. The View callbacks then
 * fill the screen: showItem draws the profile and requests VIP info, and showUserInfo decides
 * whether the cost row and the block that holds it stay visible. userRelation is set in
 * loadContact and read in showItem to choose the title-bar menu. The retry button from
 * onUserNotFound and onNewIntent both run the same load again.
 */
package vchat.contacts.detail

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.internal.FlowLayout
import com.kevin.core.app.KlCore
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil
import com.opensource.svgaplayer.SVGAImageView
import java.math.BigDecimal
import vchat.common.analytics.Analytics
import vchat.common.call.CallPresenter
import vchat.common.constant.Values
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBase
import vchat.common.manager.SchemeManager
import vchat.common.manager.UserManager
import vchat.common.manager.VipManager
import vchat.common.mvp.ForegroundActivity
import vchat.common.util.TagUtils
import vchat.common.widget.ContactTitleBar
import vchat.common.widget.ErrorView
import vchat.common.widget.ListMenu
import vchat.common.widget.UserAvatarView
import vchat.common.widget.UserNameView
import vchat.common.widget.dialog.TipsDialog
import vchat.contacts.R
import vchat.contacts.widget.DetailMatchView
import vchat.contacts.widget.UserBgPreviewForDetail

/**
 * ARouter opens this screen by the path "/contacts/detail". The extras it may carry are the ones
 * loadContact reads.
 */
@Route(path = "/contacts/detail")
class ContactDetailActivity : ForegroundActivity<ContactsDetailContract.Presenter>(), ContactsDetailContract.View {
    // 1: the current user, 2: a system user, 0: any other user
    private var userRelation = 0

    /**
     * Called when the lookup fails. loadContact has already hidden the content, so only the error
     * view shows.
     */
    override fun onUserNotFound() {
        findViewById<ErrorView>(R.id.error_view).visibility = View.VISIBLE
        // Retry reruns the whole lookup from the latest intent (onNewIntent sets it).
        findViewById<ErrorView>(R.id.error_view).getBtn().setOnClickListener { loadContact(intent, false) }
    }

    override fun onPreparePresenters() {
        super.onPreparePresenters()
        // Registered next to the main presenter so that the voice button in showItem can get it
        // with getPresenter(CallPresenter::class.java).
        addPresenter(CallPresenter())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStatusBarTranslucent(1)
        setContentView(R.layout.contacts_detail_activity)

        // Resolves and requests the contact before the avatar's VIP logo is sized.
        loadContact(intent, true)
        findViewById<UserAvatarView>(R.id.head).setVipLogoSize(24, 24)

    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means a later retry from onUserNotFound reloads this
        // contact, not the one the activity was created with.
        setIntent(intent)
        loadContact(intent, false)
    }

    override fun onPause() {
        super.onPause()
        LogUtil.log("yaocheng", "")
        // Stops the chat tag audio when the screen leaves the foreground. The safe call skips this
        // if the view is not found.
        findViewById<ChatTagLayout>(R.id.chat_tag_layout)?.stopPlayback()
    }

    override fun onStop() {
        super.onStop()
        LogUtil.log("yaocheng", "")
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }


    /**
     * Becomes the `presenter` used for loadUser, loadVipInfo, blockUser and unblockUser.
     */
    override fun createPresenter(): ContactsDetailContract.Presenter {
        return ContactsDetailPresenter()
    }


    /**
     * The id is looked up in this order: the parcelled "contact_bean", then the "user_id" extra,
     * then the "userId" query parameter of the scheme uri. Only when all three give 0 does the
     * "ry_id" extra decide. Content views are hidden first, and the cost row and its container
     * set back as laid out, so that a reload never shows the previous contact.
     */
    private fun loadContact(intent: Intent, isFirst: Boolean) {
        // The group, voice button, error view and cost row start hidden. showItem, onUserNotFound
        // and showUserInfo show them again when their data arrives.
        findViewById<ConstraintLayout>(R.id.group).visibility = View.GONE
        findViewById<SVGAImageView>(R.id.voice_btn).visibility = View.GONE
        findViewById<ErrorView>(R.id.error_view).visibility = View.GONE
        findViewById<LinearLayout>(R.id.user_cost_layout).visibility = View.GONE
        // Reset to visible on every load, because showUserInfo may have hidden it for the previous
        // contact.
        findViewById<ConstraintLayout>(R.id.dynamic_layout).visibility = View.VISIBLE
        // Tints the back arrow dark (opaque 0x1E1E1E) for the light title bar.
        findViewById<ContactTitleBar>(R.id.title_bar).toolbar.leftImage.setColorFilter(0xFF1E1E1E.toInt())
        val user = intent.getParcelableExtra<UserBase?>("contact_bean")
        var userId = user?.userId ?: 0L
        if (userId == 0L) {
            userId = intent.getLongExtra("user_id", 0)
        }
        if (userId == 0L) {
            val uri = SchemeManager.getInstance().getIntentUri(intent)
            if (uri != null) {
                val userStr = SchemeManager.getInstance().getUriQueryParameter(uri, "userId")
                if (!TextUtils.isEmpty(userStr)) {
                    // Ids are Longs; a value that is not a number leaves the id at 0.
                    userId = userStr.toLongOrNull() ?: 0L
                }
            }
        }
        // Any positive id takes this branch. For example, an id equal to the logged-in user's
        // userId gives relation 1, one found by getSystemUserByUid gives 2, and any other id gives
        // 0.
        if (userId > 0) {
            userRelation = if (userId == UserManager.getInstance().userInfo.userId) {
                1
            } else if (User.getSystemUserByUid(userId) != null) {
                2
            } else {
                0
            }
            presenter.loadUser(userId, null)
        } else {
            // Fallback when no numeric id was found. The user is then matched by ryId against the
            // logged-in user and the system users, in the same order.
            val ryId = intent.getStringExtra("ry_id")
            if (TextUtils.isEmpty(ryId)) {
                // With neither a numeric id nor a ry_id there is nothing to show, so the screen
                // closes.
                finish()
                return
            }
            userRelation = when {
                ryId == UserManager.getInstance().userInfo.ryId -> {
                    1
                }
                User.getSystemUserByRyId(ryId) != null -> {
                    2
                }
                else -> {
                    0
                }
            }
            presenter.loadUser(null, ryId)
        }

        // Set again on each load, replacing the earlier listener. The title fades in once the
        // content scrolls below its top (scrollY 1 or more) and fades out again at scrollY 0.
        findViewById<DetailMatchView>(R.id.scrollView).setOnScrollChangeListener { _: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollY > 0) {
                findViewById<ContactTitleBar>(R.id.title_bar).toolbar.leftTitle.animate().alpha(1.0f).start()
            } else {
                findViewById<ContactTitleBar>(R.id.title_bar).toolbar.leftTitle.animate().alpha(0.0f).start()
            }
            LogUtil.log(
                "yaocheng",
                "$scrollX,$scrollY,$oldScrollX,$oldScrollY"
            )
        }

        // The screen closes for the user's own profile. loadUser has already been requested at
        // this point.
        if (userRelation == 1) {
            finish()
        }


        // The title starts invisible and only appears through the scroll listener above.
        findViewById<ContactTitleBar>(R.id.title_bar).toolbar.leftTitle.alpha = 0.0f
    }

    /**
     * Fills the profile from the loaded item and then starts the VIP lookup that ends in
     * showUserInfo.
     */
    override fun showItem(item: ContactsDetailContract.Item) {
        val user = item.user
        findViewById<ConstraintLayout>(R.id.group).visibility = View.VISIBLE
        findViewById<SVGAImageView>(R.id.voice_btn).visibility = View.VISIBLE
        findViewById<ContactTitleBar>(R.id.title_bar).toolbar.setLeftText(user.showRemarkName)
        findViewById<UserBgPreviewForDetail>(R.id.page).setUser(user)
        // A null or zero age leaves the text empty, so only the sex icon shows.
        if ((user.age ?: 0) > 0) {
            findViewById<TextView>(R.id.sex_text_view).text = user.age.toString()
        } else {
            findViewById<TextView>(R.id.sex_text_view).text = ""
        }
        // Sex 1 gives the male icon and 2 the female icon. Any other value gives 0, and a resource
        // id of 0 passed to setCompoundDrawablesRelativeWithIntrinsicBounds means no drawable.
        val sexDrawable = when (user.sex) {
            1 -> {
                R.mipmap.detail_sex_male
            }
            2 -> {
                R.mipmap.detail_sex_female
            }
            else -> {
                0
            }
        }
        val diamondView: TextView = findViewById(R.id.diamond)
        // The diamond count shows only when the target has more than 0 diamonds and the viewer is
        // an online master user. showUserInfo later reads this visibility.
        if (item.user.diamond > 0) {
            val manager = UserManager.getInstance()
            val userInfo = manager.userInfo
            if (userInfo.isOnLineMasterUser()) {
                diamondView.text = item.user.diamond.toString()
                diamondView.visibility = View.VISIBLE
            } else {
                diamondView.visibility = View.GONE
            }
        } else {
            diamondView.visibility = View.GONE
        }
        findViewById<TextView>(R.id.sex_text_view).setCompoundDrawablesRelativeWithIntrinsicBounds(sexDrawable, 0, 0, 0)
        findViewById<TextView>(R.id.id_view).text = getString(R.string.contact_detail_id, user.nick_id)

        findViewById<ImageView>(R.id.block_image).visibility = if (user.isBlock) View.VISIBLE else View.GONE

        findViewById<UserAvatarView>(R.id.head).setUser(user)
        // Opens the header preview and passes the same avatar URL as both the full image and the
        // thumbnail.
        findViewById<UserAvatarView>(R.id.head).setOnClickListener {
            ARouter.getInstance().build("/contacts/headerpreview").apply {
                withString("url", user.avatar)
                withString("Thumbnail", user.avatar)
                navigation(this@ContactDetailActivity)
            }
        }

        findViewById<UserNameView>(R.id.name).apply {
            text = user.showRemarkName
            setVipUserColor(user, 0xFF212121.toInt())
        }
        findViewById<TextView>(R.id.signature).text = user.signOrDefault
        findViewById<ImageView>(R.id.gift).setOnClickListener {
            // Opens the gift screen for a result with request code 10001, passing the whole user
            // as a parcelable.
            ARouter.getInstance().build("/message/gift")
                .withParcelable("user_base", user)
                .navigation(this, 10001)
        }
        findViewById<ImageView>(R.id.message).setOnClickListener {
            // Sends analytics event "313" with the target's uid before opening the conversation,
            // which is keyed by ryId.
            Analytics.instance.trackEventWithParams("313", hashMapOf("uid" to user.userId.toString()))
            ARouter.getInstance().build("/message/conversation/detail")
                .withString("targetId", user.ryId)
                .withInt("type", Values.CONVERSATION_TYPE)
                .navigation(this)
        }

        val tags = TagUtils.getInterestNames(user.interests)
        if (tags.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tag_tip).visibility = View.GONE
            findViewById<FlowLayout>(R.id.tag_layout).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tag_tip).visibility = View.VISIBLE
            findViewById<FlowLayout>(R.id.tag_layout).visibility = View.VISIBLE
            // Old chips are cleared first so that a reload does not add the new tags after the
            // previous contact's tags.
            findViewById<FlowLayout>(R.id.tag_layout).removeAllViews()
            for (tag in tags) {
                // Inflated with no parent, so the chip gets its layout params from the FlowLayout
                // when it is added.
                val tagView = View.inflate(this, R.layout.user_detail_tag_text, null) as TextView
                tagView.text = tag
                findViewById<FlowLayout>(R.id.tag_layout).addView(tagView)
            }
        }

        findViewById<SVGAImageView>(R.id.voice_btn).setOnClickListener {
            // Starts a paid video call to this user through the CallPresenter added in
            // onPreparePresenters, passing the literal "4".
            getPresenter(CallPresenter::class.java).startPaidVideoCall(item.user, "4")
        }

        val tagVoice = item.tagVoice
        if (tagVoice != null) {
            findViewById<FrameLayout>(R.id.chat_tag_layout).visibility = View.VISIBLE
            findViewById<ChatTagLayout>(R.id.chat_tag_layout).setData(tagVoice)
        } else {
            findViewById<FrameLayout>(R.id.chat_tag_layout).visibility = View.GONE
        }

        // Only ordinary users (relation 0) get the more menu. For system users the right side of
        // the title bar is hidden.
        if (userRelation == 0) {
            findViewById<ContactTitleBar>(R.id.title_bar).toolbar.setRightImage1(R.mipmap.contact_detail_right_more)
            findViewById<ContactTitleBar>(R.id.title_bar).toolbar.setRightImage1ClickListener { _: View? ->
                val builder = ListMenu.builder()
                // The item comes from user.isBlock as it was when showItem ran. Blocking asks for
                // confirmation in a TipsDialog, while unblocking calls the presenter at once.
                if (!user.isBlock) {
                    builder.addItems(ListMenu.Item(R.string.contacts_detail_more_block, object : ListMenu.OnClickListener {
                        override fun onClick(holder: ListMenu) {
                            holder.dismiss()
                            TipsDialog.newBuilder()
                                .setTitleRes(R.string.contacts_detail_block_title)
                                .setContent(getString(R.string.contacts_detail_block_summary, user.showRemarkName))
                                .setOkTextRes(R.string.contacts_detail_block_btn)
                                .setOkListener { _: TipsDialog, _: View? ->
                                    presenter.blockUser()
                                    false
                                }
                                .create(this@ContactDetailActivity)
                                .show()
                        }
                    }))
                } else {
                    builder.addItems(ListMenu.Item(R.string.contacts_detail_more_unblock, object : ListMenu.OnClickListener {
                        override fun onClick(holder: ListMenu) {
                            holder.dismiss()
                            presenter.unblockUser()
                        }
                    }))
                }
                val popupWindow = builder.build(this)
                // Anchored to the more icon with top-end gravity, shifted 40dp in x, with the
                // icon's bottom as the y offset.
                popupWindow.showAtLocation(findViewById<ContactTitleBar>(R.id.title_bar).toolbar.rightImage1, Gravity.TOP or Gravity.END, DensityUtil.dpToPx(this, 40f), findViewById<ContactTitleBar>(R.id.title_bar).toolbar.rightImage1.bottom)
            }
        } else {
            findViewById<ContactTitleBar>(R.id.title_bar).toolbar.rightLayout.visibility = View.GONE
        }

        // Requested only after the profile is drawn. The answer comes back through showUserInfo.
        presenter.loadVipInfo()
    }

    override fun showUserInfo(targetUser: User?, vipInfo: VipManager.VipInfo?) {
        // The cost row shows only when the VIP info has a positive diamonds-per-dollar rate, the
        // target is known and charges a positive callCost, and the viewer is not an online master
        // user.
        if (vipInfo != null && vipInfo.oneDollarDiamonds!! > 0 && targetUser != null) {
            val manager = UserManager.getInstance()
            val userInfo = manager.userInfo
            if (!userInfo.isOnLineMasterUser() && targetUser.callCost > 0) {
                findViewById<LinearLayout>(R.id.user_cost_layout).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.video_cost).text = targetUser.callCost.toString()
                // The dollar price is the cost divided by the rate, rounded up to 2 decimals. For
                // example, 150 diamonds at 100 per dollar gives 1.5, and 100 at 30 gives 3.3333,
                // which rounds up to 3.34.
                val dollar = BigDecimal.valueOf(targetUser.callCost.toLong()).divide(BigDecimal.valueOf(vipInfo.oneDollarDiamonds!!.toLong()), 2, BigDecimal.ROUND_UP).toDouble()
                // The Double is turned into text directly, so 1.5 shows as "1.5", not "1.50".
                val format = String.format(KlCore.getApplicationContext().getString(R.string.video_cost_dollars), dollar.toString())
                findViewById<AppCompatTextView>(R.id.video_cost_dollars).text = format
            }
        }

        // The whole block is hidden only when neither the cost row nor the diamond count is
        // showing. For example, a master user viewing a target with 0 diamonds hides it.
        if (findViewById<LinearLayout>(R.id.user_cost_layout).visibility == View.GONE)
            if (findViewById<TextView>(R.id.diamond).visibility == View.GONE)
                findViewById<ConstraintLayout>(R.id.dynamic_layout).visibility = View.GONE
    }

    companion object
}
