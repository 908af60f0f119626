/*
 * Shows the chat tags from the app config in a two-column grid and lets the user pick one to
 * record a voice clip for. A tap opens VoiceRecordActivity with the tag as the chat_tag extra and
 * request code 10003. When that screen returns RESULT_OK, this screen passes the same result data
 * back to its own caller and closes.
 */
package vchat.account.login.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.DensityUtil;

import java.io.Serializable;
import java.util.List;

import vchat.account.R;
import vchat.common.entity.ChatTag;
import vchat.common.itemdecoration.ListItemDecoration;
import vchat.common.manager.ConfigManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.ContactTitleBar;

@Route(path = "/account/login/chatting_tag")
public class ChattingTagActivity extends ForegroundActivity {

    @BindView(2131428051)
    ContactTitleBar titleBar;

    @BindView(2131427897)
    RecyclerView recyclerView;

    MyAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chatting_tag;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        titleBar.getToolbar().setLeftText(getString(R.string.chatting_tag));

        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);
        ListItemDecoration decoration = new ListItemDecoration(DensityUtil.dpToPx(this,8f));
        recyclerView.addItemDecoration(decoration);

        // If the config has no tags, no adapter is created, so the grid stays empty and no click
        // handling is attached.
        List<ChatTag> chatTags = ConfigManager.getInstance().getConfigInfo().chatTags;
        if(chatTags!=null){

            adapter = new MyAdapter(chatTags);
            recyclerView.setAdapter(adapter);

        }

        if(adapter != null) {
            adapter.setOnItemClickListener((adapter, view, position) -> {
                Intent intent = new Intent(ChattingTagActivity.this,VoiceRecordActivity.class);
                // The cast needs the ChatTag at runtime to be Serializable, or it throws
                // ClassCastException; position indexes the same list the adapter displays.
                intent.putExtra("chat_tag",(Serializable) chatTags.get(position));
                startActivityForResult(intent,10003);
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a cancelled record screen, leave this screen open.
        if(resultCode == RESULT_OK && requestCode == 10003){
            setResult(RESULT_OK,data);
            finish();
        }
    }

    public class MyAdapter extends BaseQuickAdapter<ChatTag, BaseViewHolder>{

        public MyAdapter(@Nullable List<ChatTag> data) {
            super(R.layout.item_chatting_tag, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ChatTag item) {
            // Each cell loads the tag icon into the face image view and writes the tag name into
            // tv_tag.
            FaceImageView imageView = helper.getView(R.id.face_image_view);
            imageView.loadImage(item.getIcon());

            helper.setText(R.id.tv_tag,item.getName());
        }
    }


}
