package vchat.contacts.search.net;

import vchat.contacts.search.base.ISearchBasePresenter;

/**
 * Marker for the network friend search presenter.
 */
interface SearchNetFriendContract$Present extends ISearchBasePresenter {
}
