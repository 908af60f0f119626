/*
 * Base presenter for search screens, built on ForegroundPresenter. Its constructor calls
 * getRelationProvider and discards the result.
 */
package vchat.contacts.search.base;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.provider.ProviderFactory;

public abstract class SearchBasePresent<T extends ISearchBaseView> extends ForegroundPresenter<T>
        implements ISearchBasePresenter {

    public SearchBasePresent() {
        ProviderFactory.getInstance().getRelationProvider();
    }

}
