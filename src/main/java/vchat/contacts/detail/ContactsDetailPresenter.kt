/*
 * Loads a contact, builds a detail item for the view and keeps the item current as the user
 * changes. Each operation runs through exec, with compute building the result and onResult passing
 * it to the view. The user field holds the last loaded contact and is shared by all the
 * operations. UserChangeEvent reloads the item when it names that user. EventBus registration
 * follows setView and detachView, so the two calls must alternate.
 */
package vchat.contacts.detail

import com.alibaba.android.arouter.launcher.ARouter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import vchat.common.event.InviteUserChangeEvent
import vchat.common.event.UserChangeEvent
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBase
import vchat.common.manager.VipManager
import vchat.common.mvp.LocaleException
import vchat.common.provider.ProviderFactory
import vchat.common.util.TagUtils
import vchat.contacts.model.UserInternalProvider

class ContactsDetailPresenter : ContactsDetailContract.Presenter() {
    /**
     * Resolved once through ARouter when the presenter is constructed.
     */
    private val userProvider: UserInternalProvider
    /**
     * Set inside compute by loadUser and loadItem; blockUser and unblockUser do nothing while it
     * is null.
     */
    private var user: User? = null

    init {
        userProvider = ARouter.getInstance().build("/contacts/model/interface").navigation() as UserInternalProvider
    }

    /**
     * Only the user's first chat tag is considered, and it must have a positive duration, a
     * non-empty sound and a tag id that TagUtils resolves. For example, a first tag with duration
     * 0 yields null even if later tags have sounds.
     */
    private fun findTagVoice(): ContactsDetailContract.TagVoice? {
        val tag = user?.userChatTags?.firstOrNull()
        if (tag != null && tag.duration > 0 && !tag.sound.isNullOrEmpty()) {
            TagUtils.getChatTagById(tag.tag_id)?.let {
                return ContactsDetailContract.TagVoice(it, tag.sound, tag.duration)
            }
        }
        return null
    }

    override fun loadVipInfo() {
        exec(object : Exec<VipManager.VipInfo?>(false) {
            override fun compute(): VipManager.VipInfo? {
                return VipManager.instance.getVipOrNull()
            }

            override fun onResult(info: VipManager.VipInfo?) {
                // Passes whatever user is cached at that moment, which is null if no load has
                // completed yet.
                view?.showUserInfo(user, info)
            }
        })
    }

    override fun loadUser(userId: Long?, account: String?) {
        exec(object : Exec<ContactsDetailContract.Item>() {
            override fun compute(): ContactsDetailContract.Item {
                // userId takes priority; the account is used only when userId is null.
                val user = if (userId != null) {
                    userProvider.getUserById(userId)
                } else {
                    userProvider.getUserByRyId(account)
                }
                // Stored before findTagVoice, because findTagVoice reads this field rather than
                // taking the user as an argument.
                this@ContactsDetailPresenter.user = user

                val tagVoice = findTagVoice()
                return ContactsDetailContract.Item(user, tagVoice)
            }

            override fun onResult(result: ContactsDetailContract.Item) {
                view?.showItem(result)
            }

            override fun onError(e: LocaleException) {
                super.onError(e)
                // Reports a missing user only when no user was ever cached; after a failed reload
                // of a known user, the view keeps the old data.
                if (view != null && user == null) {
                    view?.onUserNotFound()
                }
            }
        })

    }

    override fun blockUser() {
        user?.let { user ->
            exec(object : Exec<Int>() {
                override fun compute(): Int {
                    // The single user is spread into the vararg parameter; the returned 0 is only
                    // a placeholder result that onResult ignores.
                    userProvider.addBlockedUsers(storageContext, *arrayOf<UserBase>(user))
                    return 0
                }

                override fun onResult(result: Int) {
                }
            })
        }
    }

    override fun unblockUser() {
        user?.let { user ->
            exec(object : Exec<Int>() {
                override fun compute(): Int {
                    userProvider.removeBlockedUser(storageContext, *longArrayOf(user.userId))
                    return 0
                }

                override fun onResult(result: Int) {
                }
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserChangeEvent) {
        // Events for other users are ignored, and nothing happens before the first load sets the
        // user.
        if (user != null && event.userIds.contains(user!!.userId)) {
            loadItem(user!!)
        }
    }

    /**
     * Reuses the cached User object and refreshes only its base data from the relation provider,
     * so the user is not looked up again.
     */
    private fun loadItem(user: User) {
        exec(object : Exec<ContactsDetailContract.Item>() {
            override fun compute(): ContactsDetailContract.Item {
                val providerFactory = ProviderFactory.getInstance()
                val userBase = providerFactory.relationProvider.findUserBaseById(user.userId)
                if (userBase != null) {
                    // Mutates the passed User in place; when no base is found, the old base data
                    // is kept.
                    user.setUserBase(userBase)
                }

                this@ContactsDetailPresenter.user = user
                return ContactsDetailContract.Item(user, findTagVoice())
            }

            override fun onResult(result: ContactsDetailContract.Item) {
                view?.showItem(result)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InviteUserChangeEvent) {
        if (user != null) {
            // reading the ids does not return normally
            event.invitedUserIds
        }
    }

    override fun setView(mView: ContactsDetailContract.View?) {
        super.setView(mView)
        // EventBus throws if the presenter is registered twice, so detachView must run before
        // setView is called again.
        EventBus.getDefault().register(this)
    }

    override fun detachView() {
        super.detachView()
        EventBus.getDefault().unregister(this)
    }
}
