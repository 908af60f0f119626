/*
 * View type for search screens, tied to a search presenter; adds no members.
 */
package vchat.contacts.search.base;

import vchat.common.mvp.ForegroundView;

public interface ISearchBaseView<T extends ISearchBasePresenter> extends ForegroundView {
}
