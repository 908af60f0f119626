/*
 * Shows a game list fetched by GameCenterPresenter. The whole server list goes into a GameListView
 * header, and the entries from index 7 on are copied into gameList, which backs the RecyclerView
 * adapter. One entry with category 2 and sub-category 1 is tracked as an ad slot through adIndex.
 * It is dropped at load time when no game-center reward ads remain, or later when a
 * GameCenterAdEndEvent arrives over EventBus. onCreate must build the adapter and read the reward
 * count before loadGameList, because showGameList relies on both. Page-show analytics carry the
 * entry source, which is read from the intent on create and on each new intent.
 */
package vchat.contacts.match;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.ad.AdapterAdPresenter;
import vchat.common.ad.had.HellowAdManager;
import vchat.common.ad.reward.RewardAdHandle;
import vchat.common.ad.reward.RewardAdManager;
import vchat.common.analytics.Analytics;
import vchat.common.analytics.IPage;
import vchat.common.entity.GameCenterBean;
import vchat.common.event.GameCenterAdEndEvent;
import vchat.common.itemdecoration.SimplePaddingDecoration;
import vchat.common.manager.SchemeManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.ContactTitleBar;
import vchat.contacts.R;
import vchat.contacts.adapter.GameCenterAdapter;
import vchat.contacts.match.contract.GameCenterContract;
import vchat.contacts.widget.GameListView;

@IPage(ignoreAuto = false)
@Route(path = "/contacts/match/game_center")
public class GameCenterActivity extends ForegroundActivity<GameCenterPresenter> implements GameCenterContract.View {

    private RecyclerView recyclerView;
    private ContactTitleBar titleBar;
    private GameCenterAdapter adapter;
    /**
     * Handed to the adapter in onCreate; showGameList and initAd change this same list and then
     * call notifyDataSetChanged.
     */
    private List<GameCenterBean.GameInfo> gameList = new ArrayList<>();
    /**
     * adIndex counts from the start of this.gameList, not the server list. It is -1 when no ad
     * item is in the list.
     */
    private int adIndex = -1, rewardAdCount;
    private String fromSource;
    /**
     * Set from the isFromMe extra; when true it suppresses the one-time exit animation in finish.
     */
    private boolean isFromMe;

    /**
     * The "from" extra wins. Only when it is null or empty is the "from" query parameter of the
     * intent's URI used, and with no URI the source stays empty.
     */
    private void handleIntent(Intent intent) {
        this.fromSource = intent.getStringExtra("from");
        this.isFromMe = intent.getBooleanExtra("isFromMe", false);

        if (TextUtils.isEmpty(this.fromSource)) {
            Uri intentUri = SchemeManager.getInstance().getIntentUri(intent);
            if (intentUri != null) {
                this.fromSource = SchemeManager.getInstance().getUriQueryParameter(intentUri, "from");
            }
        }
    }

    private void reportPageFrom(String from) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pagefrom", from);
        Analytics.getInstance().trackPageShowWithParams(this, params);
    }

    @Override
    protected void onPreparePresenters() {
        super.onPreparePresenters();
        addPresenter(new AdapterAdPresenter());
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow finish to take effect. Because the
        // is_first_show_anim flag is then stored as false, game_exit plays at most once while that
        // preference holds, and never when isFromMe is set.
        if (!isFromMe && SPUtils.getInstance().getBoolean("is_first_show_anim", true)) {
            overridePendingTransition(0, R.anim.game_exit);
            SPUtils.getInstance().put("is_first_show_anim", false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initAd(GameCenterAdEndEvent gameCenterAdEndEvent) {
        // Guards the index; adIndex is -1 when no ad slot is in the list, for example when the
        // slot was already removed in showGameList.
        if (adIndex >= 0 && adIndex < gameList.size()){
            LogUtil.log("wenbo_ad", "" + adIndex);
            gameList.remove(adIndex);
            // Resetting to -1 turns any later event into a no-op, because the range check above
            // then fails.
            adIndex = -1;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 前7个游戏放在头部, 其余放入列表; 没有剩余激励广告次数时去掉广告位
     */
    @Override
    public void showGameList(List<GameCenterBean.GameInfo> gameList) {
        GameListView gameListView = new GameListView(this);
        gameListView.setData(gameList);
        adapter.addHeaderView(gameListView);

        // Worked example: a server list of 10 with the ad at index 8 puts items 7 to 9 into
        // this.gameList and sets adIndex to 1. With 7 or fewer entries nothing is added and
        // adIndex keeps its value. If several entries match, the last one wins.
        if (gameList.size() > 7){
            for (int i = 7; i < gameList.size(); i++) {
                if (gameList.get(i).getCategory() == 2 && gameList.get(i).getSub_category() == 1){
                    adIndex = i - 7;
                }
                this.gameList.add(gameList.get(i));
            }
        }

        // The range check skips removal when no ad entry was found. In the example above with no
        // rewards left, index 1 is removed and 2 items remain.
        if (rewardAdCount <= 0 && adIndex >= 0 && adIndex < this.gameList.size()){
            this.gameList.remove(adIndex);
            adIndex = -1;
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center);
        // Registered here and unregistered in onDestroy, so initAd receives GameCenterAdEndEvent
        // only between those two points.
        EventBus.getDefault().register(this);

        recyclerView = findViewById(R.id.recycler_view);
        titleBar = findViewById(R.id.title_bar);
        titleBar.getToolbar().setTitle("Game Center");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // getPresenter looks up the AdapterAdPresenter that onPreparePresenters added.
        adapter = new GameCenterAdapter(gameList, getPresenter(AdapterAdPresenter.class));
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new SimplePaddingDecoration(this, DensityUtil.dpToPx(this, 12.0F)));

        handleIntent(getIntent());
        reportPageFrom(this.fromSource);

        // Read before loadGameList so that showGameList sees the current count when it decides
        // whether to keep the ad slot.
        rewardAdCount = RewardAdHandle.getInstance().getGameCenterRemaining();

        presenter.loadGameList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RewardAdManager.getInstance().setRewardAd((RewardAdManager.IRewardAd) null);
        EventBus.getDefault().unregister(this);
        Analytics.getInstance().trackPageLeave(this);

        // Users whose type is 2 skip the interstitial on exit; all other users trigger
        // showInterstitialAd with 41.
        boolean isCanReward = UserManager.getInstance().getUserInfo().type == 2;
        if (!isCanReward){
            HellowAdManager.getInstance().showInterstitialAd(this, 41, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity gets a new intent without a new onCreate, so the source is re-read and
        // another page show is reported.
        handleIntent(intent);
        reportPageFrom(this.fromSource);
    }

    @Nullable
    @Override
    protected GameCenterPresenter createPresenter() {
        return new GameCenterPresenter();
    }
}
