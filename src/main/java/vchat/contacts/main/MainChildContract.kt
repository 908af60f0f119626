/*
 * Defines the contract between a home list screen and its presenter, and the row model they
 * exchange. An Item carries an int type plus an optional user wrapper, ad and ad maker.
 * HomeDataFetcher builds type 2 rows that hold a UserItemItem, and its save methods keep only rows
 * whose user wrapper is set.
 */
package vchat.contacts.main

import vchat.common.ad.IAd
import vchat.common.ad.NativeAdMaker
import vchat.common.entity.LureInfo
import vchat.common.greendao.user.User
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface MainChildContract {
    interface View : ForegroundView {

        fun showItems(data: List<Item>)


        fun onRefreshFinished()


        fun finishLoadingMore(noMoreData: Boolean)


        fun showNetworkError()

        fun finishRefreshing(noMoreData: Boolean)


        fun showLocationError()


        fun showEmptyView()

        fun showEmptyList()

        fun showLureInfo(info: LureInfo)

        fun setMasterState(isMaster: Boolean)


        fun showRefreshing()

        fun clearItems()

    }

    /**
     * Refresh, load-more and becoming visible are left to each presenter.
     */
    abstract class Presenter : ForegroundPresenter<View>() {

        abstract fun refresh(visible: Boolean)

        abstract fun onVisibleToUser()
        abstract fun loadMore()
    }

    /**
     * Equality covers all four fields, so two rows match only when the type and every wrapped
     * object are equal; ad and adMaker default to null for user rows.
     */
    class Item (
            internal val type:Int,
            internal val userItem: UserItemItem?,
            internal val ad: IAd? = null,
            internal val adMaker: NativeAdMaker? = null
    ) {
        fun getAd(): IAd? {
            return ad
        }

        fun getAdMaker(): NativeAdMaker? {
            return adMaker
        }

        fun getType():Int {
            return type
        }

        fun getUserItem(): UserItemItem? {
            return userItem
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Item) return false

            if (type != other.type) return false
            if (userItem != other.userItem) return false
            if (ad != other.ad) return false
            if (adMaker != other.adMaker) return false

            return true
        }

        /**
         * Combines the same four fields that equals compares, using the 31-multiplier pattern, so
         * equal Items always hash alike.
         */
        override fun hashCode(): Int {
            var result = type
            result = 31 * result + (userItem?.hashCode() ?: 0)
            result = 31 * result + (ad?.hashCode() ?: 0)
            result = 31 * result + (adMaker?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Item(type=$type, userItem=$userItem, ad=$ad, adMaker=$adMaker)"
        }
    }


    /**
     * Equality and hash delegate entirely to User, so wrappers of equal users count as the same
     * row.
     */
    class UserItemItem {
        internal val user:User

        constructor(user: User) {
            this.user = user
        }

        fun getUser(): User {
            return user
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UserItemItem) return false

            if (user != other.user) return false

            return true
        }

        override fun hashCode(): Int {
            return user.hashCode()
        }

        override fun toString(): String {
            return "UserItemItem(user=$user)"
        }

    }

}
