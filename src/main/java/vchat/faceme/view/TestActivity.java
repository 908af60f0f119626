/*
 * Builds a screen that exercises several shared widgets: a media gallery seeded with two sample
 * video entries, a customised toolbar, buttons that open a single-item gallery, insert, update or
 * remove gallery items, or show an editable dialog, and a voice-record view whose callbacks show
 * toasts. The base activity supplies the layout from getContentLayoutId, and initContent then
 * wires everything. btn1 is filled by a BindView binding, while the other views are looked up by
 * id. The gallery's item list is the state that buttons 2 to 4 change, so what they do depends on
 * how many items it holds when clicked.
 */
package vchat.faceme.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.brinotia.deercommon.ui.FaceToolbar;

import java.util.ArrayList;

import vchat.common.base.view.TitleBaseActivity;
import vchat.common.entity.MediaGalleryInfo;
import vchat.common.widget.dialog.FaceCommonDialog;
import vchat.common.widget.mediagallery.MediaGalleryActivity;
import vchat.common.widget.mediagallery.MediaGalleryView;
import vchat.faceme.R;
import vchat.faceme.message.widget.VoiceView;
import vchat.faceme.presenter.MainPagePresenter;

@Route(path = "/app/text")
public class TestActivity extends TitleBaseActivity<MainPagePresenter>{

    @BindView(R.id.btn1)
    Button btn1;
    private FaceToolbar toolbar2;
    MediaGalleryView mediaGalleryView;

    /**
     * Alternates between two fixed video and cover pairs by index parity. With num = 2, index 0
     * takes the first pair and index 1 the second, giving a two-item list; every entry passes 1 as
     * its third argument.
     */
    private ArrayList<MediaGalleryInfo> createMediaList() {
        ArrayList<MediaGalleryInfo> data = new ArrayList<>();
        int num = 2;
        for (int index = 0; index < num; index++) {
            if(index % 2 == 0){
                data.add(new MediaGalleryInfo("https://cache.media.example//client_upload/20103/9e9e2e4e-be32-4fe9-aa8b-445752922979.mp4",
                        "http://images-test.example/avatar/2020/02/07/8db300037aec1c0954ca3f6f41139186.jpg", 1));
            }else{
                data.add(new MediaGalleryInfo("https://cache.media.example//multi_media/sp/2020/02/19/ea3f59201ce60e4e60f00772c7e33698.MP4",
                        "https://cache.media.example//client_upload/20512/a8ad6cd3-7724-41bc-bfa1-abc9848a5cd1.mp4?x-oss-process=video/snapshot,t_2000", 1));
            }
        }
        return data;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        mediaGalleryView = findViewById(R.id.mg_view);
        // The ratio is set before the list, and the gallery also receives this activity's support
        // fragment manager along with its data.
        mediaGalleryView.setRatio(1.0f);
        mediaGalleryView.setMediaList(createMediaList(), getSupportFragmentManager());
        // The toolbar comes from the base activity; the right layout is made visible here so the
        // new right image can be seen.
        toolbar2 = getToolbar();
        toolbar2.getLeftTitle().setText("test");
        toolbar2.getRightImage2().setImageResource(R.mipmap.common_message_detail_bt_voice_disable);
        toolbar2.getRightLayout().setVisibility(View.VISIBLE);
        toolbar2.getRootLayout().setBackgroundColor(Color.YELLOW);

        // Opens the gallery screen for one video address, independent of the embedded gallery's
        // list.
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaGalleryActivity.launchSingle(TestActivity.this, "https://cache.media.example//client_upload/20103/9e9e2e4e-be32-4fe9-aa8b-445752922979.mp4");
            }
        });
        findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The entry has an empty video address and only a cover image. Position 2 equals
                // the initial list size of two, so on a fresh list it goes after both samples.
                MediaGalleryInfo insterdata = new MediaGalleryInfo("",
                        "http://images-test.example/avatar/2020/02/07/8db300037aec1c0954ca3f6f41139186.jpg", 1);
                mediaGalleryView.insertItem(2, insterdata);
            }
        });
        findViewById(R.id.btn3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 2 is the third item, which the initial two-item list only has after
                // btn2 has inserted one.
                MediaGalleryInfo insterdata = new MediaGalleryInfo("",
                        "http://images-test.example/avatar/2020/02/07/8db300037aec1c0954ca3f6f41139186.jpg", 1);
                mediaGalleryView.updateItem(2, insterdata);
            }
        });
        findViewById(R.id.btn4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On a fresh list, index 1 is the second sample entry.
                mediaGalleryView.removeItem(1);
            }
        });
        findViewById(R.id.btn5).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the cancel button and shows an edit field alongside the content text, then
                // builds the dialog against this activity and shows it.
                FaceCommonDialog.FaceDialogBuilder builder =
                        FaceCommonDialog.newBuilder();
                builder.setTitle("titletitle");
                builder.setHideCancel(true);
                builder.setShowEdit(true);
                builder.setContent("contentcontentcontentcontentcontentcontent");
                builder.build(TestActivity.this).show();
            }
        });
        VoiceView voiceView = findViewById(R.id.voice_view);
        // The voice view attaches itself to root_view, using layout_bar's measured height as an
        // offset argument; the last argument is passed as null.
        voiceView.attachToRoot(this, (RelativeLayout) findViewById(R.id.root_view), SizeUtils.getMeasuredHeight(findViewById(R.id.layout_bar)), null);
        // The maximum of 20 and minimum of 3 are set before the listener, so both bounds are in
        // place before any recording starts.
        voiceView.setMaxRecordTime(20);
        voiceView.setMinRecordTime(3);
        voiceView.setRecordListener(new VoiceView.RecordListener() {
            @Override
            public void onRecordStart() {
                ToastUtils.showShort("开始录音");
            }

            @Override
            public void onRecordTooShort() {
                ToastUtils.showShort("录音时间太短");
            }

            @Override
            public void onRecordFinish() {
                ToastUtils.showShort("结束录音");
            }

            @Override
            public void onRecordCancel() {
                ToastUtils.showShort("取消录音");
            }

            // A blocked recording gives no feedback, unlike the other four callbacks, which each
            // show a toast.
            @Override
            public void onRecordBlocked() {

            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_test;
    }

    /**
     * Supplies the presenter type the base activity is parameterised with.
     */
    @Nullable
    @Override
    protected MainPagePresenter createPresenter() {
        return new MainPagePresenter();
    }
}
