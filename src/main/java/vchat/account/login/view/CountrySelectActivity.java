/*
 * Lists countries for the user to choose from and returns the choice to the caller. onCreate
 * builds the list around the countries field, which the adapter shares, and loadCountries fetches
 * the list asynchronously and refills that same list in place. A tap returns the code, flag, name
 * and id (as nation) with RESULT_OK. The screen also closes on a CloseLoginEvent, registering with
 * EventBus in onCreate and unregistering in onDestroy.
 */
package vchat.account.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.brinotia.deercommon.ui.FaceToolbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import vchat.account.R;
import vchat.account.R2;
import vchat.account.login.adapter.CountryAdapter;
import vchat.common.event.CloseLoginEvent;
import vchat.common.manager.CountryManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

@Route(path = "/account/country_select")
public class CountrySelectActivity extends ForegroundActivity{

    @BindView(R2.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R2.id.toolbar)
    FaceToolbar toolbar;

    /**
     * The adapter holds this same list instance, so the list must be refilled with clear and
     * addAll rather than reassigned, or the adapter would keep showing the old one.
     */
    List<CountryManager.Country> countries = new ArrayList<>();


    CountryAdapter adapter;

    private void loadCountries(){
        RxTools2Kt.subscribe(new IExec<List<CountryManager.Country>>() {

            @Override
            public List<CountryManager.Country> execute() throws Exception {
                return CountryManager.Companion.getInstance().getCountryList();
            }

            @Override
            public void onSuccess(List<CountryManager.Country> result) {
                // A null result leaves the current list and selection unchanged.
                if(result!=null) {
                    countries.clear();
                    countries.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(CloseLoginEvent closeLoginEvent){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);
        toolbar.setLeftText("Country");
        toolbar.setLeftClickListener(v -> finish());

        LinearLayoutManager layoutManager = new LinearLayoutManager(CountrySelectActivity.this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created before loadCountries runs because onSuccess calls
        // notifyDataSetChanged on it.
        adapter = new CountryAdapter(countries);
        String code = getIntent().getStringExtra("code");
        if(!TextUtils.isEmpty(code))
            adapter.setSelectedCode(code);
        recyclerView.setAdapter(adapter);

        loadCountries();

        adapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent();
            // Each extra is read from countries at the tapped position, which is the same list the
            // adapter shows.
            intent.putExtra("code",countries.get(position).getCode());
            intent.putExtra("flag",countries.get(position).getFlag());
            intent.putExtra("name",countries.get(position).getName());
            intent.putExtra("nation", countries.get(position).getId());
            setResult(RESULT_OK,intent);
            finish();
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
