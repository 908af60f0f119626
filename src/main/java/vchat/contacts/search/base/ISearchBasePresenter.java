/*
 * Presenter type for search screens; adds nothing to IBasePresenter.
 */
package vchat.contacts.search.base;

import com.brinotia.deercommon.basemvp.IBasePresenter;

public interface ISearchBasePresenter extends IBasePresenter {
}
