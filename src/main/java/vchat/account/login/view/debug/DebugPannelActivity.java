/*
 * A debug screen that shows the signed-in user's userId and ryId and acts on an id typed into one
 * text field. Depending on the button, it opens that user's detail page, opens a conversation with
 * that id, or loads the user and starts a call through the CallPresenter. Other buttons copy the
 * device advertising id to the clipboard on a worker thread, or show and clear an overlay listing
 * DebugData log strings. initView assigns every view field and listener, so nothing here works
 * before it has run.
 */
package vchat.account.login.view.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.brinotia.deercommon.ui.FaceToolbar;
import com.kevin.core.utils.LogUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import vchat.account.R;
import vchat.common.call.CallContract;
import vchat.common.call.CallPresenter;
import vchat.common.constant.Values;
import vchat.common.debug.DebugData;
import vchat.common.entity.FreeChanceResponse;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.common.widget.CommonToast;

/**
 * The presenter comes from createPresenter. startCall reaches it through the inherited presenter
 * field to start a call.
 */
public class DebugPannelActivity extends ForegroundActivity<CallContract.Presenter> {

    /**
     * All view fields stay null until initView looks them up by id.
     */
    EditText userIdInput;
    Button detailButton;
    TextView infoText;
    Button conversationButton;
    FaceToolbar toolbar;

    Button logButton;
    RecyclerView logList;
    Button logBackButton;
    RelativeLayout logLayout;
    Button logClearButton;
    Button videoPlayButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debugpannel;
    }

    @Nullable
    @Override
    protected CallContract.Presenter createPresenter() {
        return new CallPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        userIdInput = (EditText) findViewById(R.id.user_id_et);
        detailButton = (Button) findViewById(R.id.user_detail_btn);
        infoText = (TextView) findViewById(R.id.my_info);
        conversationButton = (Button) findViewById(R.id.user_conversation_btn);
        toolbar = (FaceToolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("调试面板");

        logButton = (Button) findViewById(R.id.match_log);
        logBackButton = (Button) findViewById(R.id.log_back);
        logClearButton = (Button) findViewById(R.id.log_clear);
        logLayout = (RelativeLayout) findViewById(R.id.log_layout);
        logList = (RecyclerView) findViewById(R.id.log_list);
        videoPlayButton = (Button) findViewById(R.id.match_videoplay);

        // getUserInfo() is dereferenced without a null check, so this screen expects a user to be
        // signed in.
        long userId = UserManager.getInstance().getUserInfo().userId;
        String ryId = UserManager.getInstance().getUserInfo().ryId;
        infoText.setText("我的userId：\n" + userId + "\n" + "我的融云Id：\n" + ryId);

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String targetIdStr = userIdInput.getText().toString();
                // Empty input does nothing. Input that Long.parseLong rejects also returns
                // silently, such as "12a" or a number past Long.MAX_VALUE.
                if (!TextUtils.isEmpty(targetIdStr)) {
                    long targetId;
                    try {
                        targetId = Long.parseLong(targetIdStr);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    ARouter.getInstance().build("/contacts/detail").withLong("user_id", targetId).navigation(DebugPannelActivity.this);
                }
            }
        });
        conversationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text goes to the route as a string with no numeric check, so any
                // non-empty input opens a conversation.
                String targetImId = userIdInput.getText().toString();
                if (!TextUtils.isEmpty(targetImId)) {
                    ARouter.getInstance().build("/message/conversation/detail").withString("targetId", targetImId).withInt("type", Values.CONVERSATION_TYPE).navigation(DebugPannelActivity.this);
                }
            }
        });
        findViewById(R.id.get_aaid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard service is fetched here on the main thread and captured as final,
                // so the worker thread below can use it.
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The advertising id lookup blocks, so it runs off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from the lookup or the clipboard call ends in the catch
                        // branch, which logs it and shows a failure toast instead of the success
                        // toast.
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(DebugPannelActivity.this);
                            ClipData clip = ClipData.newPlainText("aaid", adInfo.getId());
                            clipboard.setPrimaryClip(clip);
                            CommonToast.show("已经存入粘贴板");
                        } catch (Exception e) {
                            LogUtil.error("zhangsan", "", e);
                            CommonToast.show("获取失败，请检查1、谷歌四件套；2、翻墙和网络问题；3、登录google账号");
                        }
                    }
                }).start();
            }
        });

        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is made visible first, and refreshLog then rebuilds its list from
                // the current DebugData items.
                logLayout.setVisibility(View.VISIBLE);
                refreshLog();
            }
        });
        logBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logLayout.setVisibility(View.GONE);
            }
        });
        logClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the list that DebugData hands out, then hides the overlay.
                DebugData.getInstance().getItems().clear();
                logLayout.setVisibility(View.GONE);
            }
        });
        videoPlayButton.setOnClickListener(v -> {
        });
        findViewById(R.id.user_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input rules match the detail button: empty or unparsable text returns
                // without acting, and a valid id is fetched and called as a video call.
                String targetIdStr = userIdInput.getText().toString();
                if (!TextUtils.isEmpty(targetIdStr)) {
                    long targetId;
                    try {
                        targetId = Long.parseLong(targetIdStr);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    fetchUserAndCall(targetId, true);
                }
            }
        });
        findViewById(R.id.user_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes false under recommend_guide_showed in the preferences file named after
                // the current userId. For user 1001, that is the SPUtils instance "1001".
                SPUtils.getInstance(String.valueOf(UserManager.getInstance().getUserInfo().userId)).put("recommend_guide_showed", false);
            }
        });

    }

    /**
     * execute loads the user through the relation provider. onSuccess builds a FreeChanceResponse
     * locally and passes it with the user to startCall. onError takes no action, so a failed
     * lookup starts no call.
     */
    private void fetchUserAndCall(long userId, boolean isVideo) {
        RxTools2Kt.subscribe(new IExec<UserBase>() {
            @Override
            public UserBase execute() throws Exception {
                return ProviderFactory.getInstance().getRelationProvider().getUserById(userId);
            }

            @Override
            public void onSuccess(UserBase success) {
                FreeChanceResponse freeChanceResponse = new FreeChanceResponse();
                // The values 15 and 10 are fixed here rather than taken from any server response.
                freeChanceResponse.setMaxCallDuration(15);
                freeChanceResponse.setCountdownTime(10);
                // isVideo true sets call type 1. False sets type 2 and adds a video URL. The only
                // caller in this class passes true.
                if (isVideo) {
                    freeChanceResponse.setCallType(1);
                } else {
                    freeChanceResponse.setCallType(2);
                    freeChanceResponse.setVideoUrl("http://cache.media.example//demo/fake_video/sample.mp4");
                }
                startCall(freeChanceResponse, success);
            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });
    }

    private void startCall(FreeChanceResponse response, UserBase user) {
        // A null response starts nothing. Its only caller, onSuccess, always passes a newly built
        // object.
        if (response != null) {
            presenter.startVideoCall(user, response, "1");
        }
    }

    private void refreshLog() {
        // A new adapter and layout manager are created each time the overlay opens. The adapter
        // keeps a reference to the list it is given, not a copy.
        LogAdapter adapter = new LogAdapter(DebugData.getInstance().getItems());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        logList.setLayoutManager(layoutManager);
        logList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The list is a raw List, and onBindViewHolder casts each element to String, so a non-String
     * element throws ClassCastException at bind time.
     */
    class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {
        List items;

        public LogAdapter(List items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
            String item = (String) items.get(position);
            holder.contentText.setText(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public LogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches each row view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_debuglog, viewGroup, false);
            return new LogViewHolder(view);
        }

        class LogViewHolder extends RecyclerView.ViewHolder {

            TextView contentText;

            public LogViewHolder(@NonNull View itemView) {
                super(itemView);
                // The TextView is looked up once per holder, so binding a recycled row skips
                // findViewById.
                contentText = (TextView) itemView.findViewById(R.id.log_content);
            }
        }
    }
}
