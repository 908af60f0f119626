/*
 * Fetches the game list with a synchronous RestClient request inside an ExecPresenter.Exec task,
 * then passes the bean's list to the view's showGameList.
 */
package vchat.contacts.match;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import vchat.common.entity.GameCenterBean;
import vchat.common.mvp.ExecPresenter;
import vchat.contacts.match.contract.GameCenterContract;

public class GameCenterPresenter extends GameCenterContract.Presenter {
    public void loadGameList() {
        exec(new ExecPresenter.Exec<GameCenterBean>() {

            @Override
            protected void onResult(GameCenterBean gameCenterBean) {
                // The view can be detached by the time the result arrives; a null view means the
                // result is dropped.
                if (view != null) {
                    view.showGameList(gameCenterBean.getList());
                }
            }

            @Override
            protected GameCenterBean compute() throws Exception {
                RestClientBuilder clientBuilder = RestClient.builder();
                clientBuilder.setUrl("/matche/user/userApi/GetGameLand");
                return clientBuilder.buildSync(GameCenterBean.class).execute();
            }
        });
    }
}
