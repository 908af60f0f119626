/*
 * Keeps a list of online users that EventBus status events reorder. A user who comes online is
 * moved to the top and one who goes offline to the end, and the whole list is then handed to the
 * adapter. A switch toggles the current user's own online state through the presenter; onError
 * flips the switch back and showOnlineState shows a toast. When someone comes online while the
 * app's process is not in the foreground, a Handler message plays a sound. EventBus registration
 * happens in initView and is undone in onDestroy.
 */
package vchat.contacts.main;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.utils.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.call.CallPresenter;
import vchat.common.entity.OnlineUser;
import vchat.common.event.OnlineUserStatusEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundFragment;
import vchat.common.util.VoicePlayerUtil;
import vchat.contacts.R;
import vchat.contacts.adapter.HomeListAdapter;

public class HomeFragment extends ForegroundFragment<HomePresenter> implements HomeContract.View {

    private AppCompatTextView noDataView;
    private RecyclerView recyclerView;
    private ConstraintLayout rootLayout;
    private HomeListAdapter homeAdapter;
    private Switch onlineSwitch;

    /**
     * The event handlers change this list in place and pass the same instance to the adapter.
     * contains relies on OnlineUser.equals, while removeUser matches by userId.
     */
    private List<OnlineUser> onlineUsers = new ArrayList<>();
    private Handler handler;

    private void updateEmptyView() {
        if (onlineUsers.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView(View rootView) {
        noDataView = rootView.findViewById(R.id.no_data);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        rootLayout = rootView.findViewById(R.id.root_view);
        AppCompatTextView activeUsers = rootView.findViewById(R.id.active_users);
        onlineSwitch = rootView.findViewById(R.id.is_online);
        // MyHandler uses the no-argument Handler constructor, so it is bound to the looper of the
        // thread that runs initView.
        handler = new MyHandler(getActivity());
        // Registration is paired with the unregister in onDestroy; both subscribers in this class
        // are delivered on the main thread.
        EventBus.getDefault().register(this);

        // The top padding equals the status bar height, so the content starts below it.
        rootLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        homeAdapter = new HomeListAdapter(getPresenter(CallPresenter.class));
        recyclerView.setAdapter(homeAdapter);
        // A click has already flipped the switch, so isChecked gives the new state; turning it on
        // calls setMasterOnline.
        onlineSwitch.setOnClickListener(v -> {
            if (onlineSwitch.isChecked()) {
                presenter.setMasterOnline();
            } else {
                presenter.setMasterOffline();
            }
        });

        // The switch is only ever checked here. Any isOnline value other than 1 leaves it as the
        // layout defines it.
        if (UserManager.getInstance().getUserInfo().getIsOnline() == 1) {
            onlineSwitch.setChecked(true);
        }
    }

    @Override
    public void showOnlineState(boolean online) {
        if (online) {
            ToastUtil.showToastMessage(getString(R.string.online_now));
        } else {
            ToastUtil.showToastMessage(getString(R.string.offline_now));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared voice player along with the fragment.
        VoicePlayerUtil.getInstance().release();
        EventBus.getDefault().unregister(this);

        if (handler != null) {
            // Removing every pending message stops a queued online sound from playing after
            // destroy. Nulling the handler makes addUserToTop skip sending any further ones.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        onlineUsers.clear();
    }

    @Override
    public void onError() {
        // Inverts the switch to undo the state the click produced. setChecked does not fire the
        // click listener, so no new presenter call follows.
        onlineSwitch.setChecked(!onlineSwitch.isChecked());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnlineUserStatusEvent event) {
        OnlineUser onlineUser = event.getUser();
        // Status 1 means online; every other value takes the offline branch.
        if (event.getStatus() == 1) {
            onlineUser.setOnline(true);
            addUserToTop(onlineUser);
            // The empty view is refreshed only on the online branch, because moving a user to the
            // end never changes the list size.
            updateEmptyView();
        } else {
            onlineUser.setOnline(false);
            moveUserToEnd(onlineUser);
        }
        // The full list is handed to the adapter after each event, not just the changed row.
        homeAdapter.setNewData(onlineUsers);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void registerPresenters() {
        super.registerPresenters();
        addPresenter(new CallPresenter());
    }

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter();
    }

    /**
     * True only when a running process has foreground importance and its name equals this
     * application's process name.
     */
    private boolean isAppInForeground(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
            if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (runningProcess.processName.equals(ctx.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Plays the online notification sound while the app is in the background
    private class MyHandler extends Handler {

        public MyHandler(FragmentActivity activity) {
            new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception from playback is discarded, so a failed sound does not propagate out
            // of the handler.
            super.handleMessage(msg);
            try {
                VoicePlayerUtil.getInstance().playAsset(HomeFragment.this.getContext(), "voice_online.mp3");
            } catch (Exception e) {
            }
        }
    }


    private void moveUserToEnd(OnlineUser user) {
        // An offline event for a user not already in the list leaves the list unchanged.
        if (onlineUsers.contains(user)) {
            removeUser(user);
            onlineUsers.add(user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInfoChangeEvent event) {
        // Like initView, this only ever checks the switch and never unchecks it.
        if (UserManager.getInstance().getUserInfo().getIsOnline() == 1) {
            onlineSwitch.setChecked(true);
        }
    }


    private void removeUser(OnlineUser user) {
        // Only the first entry with a matching userId is removed; the break stops the loop before
        // the shifted indices matter.
        for (int i = 0; i < onlineUsers.size(); i++) {
            if (user.getUserId() == onlineUsers.get(i).getUserId()) {
                onlineUsers.remove(i);
                break;
            }
        }
    }

    private void addUserToTop(OnlineUser user) {
        // The sound request is sent before the list is updated, and only while the handler exists.
        if (!isAppInForeground(getContext())) {
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }

        if (onlineUsers.contains(user)) {
            removeUser(user);
        }
        // Inserting at index 0 puts the user on top; with [A, B] and B coming online, the list
        // becomes [B, A].
        onlineUsers.add(0, user);
    }
}
