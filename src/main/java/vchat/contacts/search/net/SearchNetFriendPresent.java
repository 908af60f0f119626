/*
 * Searches for a single user by a keyword and reports the outcome to the view as a status code
 * plus a list. A user with a positive id gives 1 and a one-element list. A non-positive id, or
 * error code 2012, gives 0 and null. Any other error gives -1 and null and also runs the default
 * error handling.
 */
package vchat.contacts.search.net;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.provider.ProviderFactory;
import vchat.common.util.ParamsUtils;
import vchat.contacts.search.base.SearchBasePresent;

public class SearchNetFriendPresent extends SearchBasePresent<SearchNetFriendContract.View>
        implements SearchNetFriendContract.Present {
    /**
     * The same list instance is reused and cleared before each hit, so it holds at most one user
     * when passed to the view.
     */
    private List<UserBase> results = new ArrayList<>();

    public SearchNetFriendPresent() {
        ProviderFactory.getInstance().getRelationProvider();
    }

    public void release() {

    }

    public void searchUser(final String keyword) {
        exec(new ExecPresenter.Exec<User>() {
            @Override
            public User compute() {
                Map<String, Object> params = new WeakHashMap<>();
                params.put("find_str", keyword);
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/FindUser");
                ParamsUtils.passThrough(params);
                builder.setParams(params);
                return builder.buildSync(User.class).execute();
            }

            @Override
            public void onResult(User entity) {
                // An id of zero or less counts as no match rather than an error.
                if (entity.getUserId() > 0) {
                    results.clear();
                    results.add(entity);
                    view.showResult(1, results);
                } else {
                    view.showResult(0, null);
                }
            }

            @Override
            public void onError(LocaleException mse) {
                // Code 2012 is reported as an empty result and skips the default error handling.
                // All other codes report -1 first and then call super.onError.
                if (mse.getCode() == 2012) {
                    view.showResult(0, null);
                } else {

                    view.showResult(-1, null);
                    super.onError(mse);
                }
            }
        });


    }

}
