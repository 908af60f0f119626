/*
 * Full-screen pager, reached through the "/mediaplayer/player" route, that shows image and video
 * messages. initData unmutes room audio and reads the message list, start index and silence flag
 * from the intent. buildPages then turns each video or image message into a bean and a fragment,
 * and the screen closes when there are none. On a page change the previous video page's hide timer
 * is cancelled and its video paused; onStop pauses the current page and onDestroy mutes room audio
 * again. VideoFragment writes downloaded paths back through updateVideoUrl.
 */
package vchat.mediaplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.brinotia.deercommon.base.BaseActivity;
import com.brinotia.deercommon.basemvp.BasePresenter;
import com.brinotia.deercommon.utils.StatusBarUtil;

import java.util.ArrayList;

import vchat.common.base.view.BaseFragmentOlder;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.voice.manager.RoomManager;

@Route(path = "/mediaplayer/player")
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private VideoViewPager pagerAdapter;
    /**
     * Index into fragments, not into messages, since buildPages skips messages that are neither
     * image nor video.
     */
    private int currentPosition;

    /**
     * Holds one bean per page. updateVideoUrl indexes it by page position.
     */
    private final ArrayList<VideoPlayerBean> playerBeans = new ArrayList<>();
    private ArrayList<DisplayMessage> messages = new ArrayList<>();

    private boolean silence = false;
    /**
     * Holds the message index from the intent until buildPages turns it into a page index.
     */
    private int startPosition;

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_video_player;
    }

    @Override
    protected int getStatusBarColor() {
        StatusBarUtil.setTransparent(this);
        return R.color.transparent;
    }

    @Override
    @Nullable
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mutes room audio again, pairing with the unmute at the start of initData.
        RoomManager.getInstance().muteRoomAudio();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Only a video page needs pausing when the screen leaves the foreground; image pages are
        // skipped.
        if (fragments.get(currentPosition) instanceof VideoFragment) {
            ((VideoFragment) fragments.get(currentPosition)).pauseVideo();
        }
        super.onStop();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Unmuted before any early finish below; onDestroy mutes again in every case.
        RoomManager.getInstance().unmuteRoomAudio();
        messages = getIntent().getParcelableArrayListExtra("videos");
        if (messages == null) {
            finish();
            return;
        }
        startPosition = getIntent().getIntExtra("position", 0);
        currentPosition = startPosition;
        // Only the start page receives this flag, which makes its mute button visible.
        silence = getIntent().getBooleanExtra("silence", false);
        buildPages();
        // Closes the viewer when no image or video message was given.
        if (playerBeans == null || playerBeans.isEmpty()) {
            finish();
            return;
        }
        findViewById(R.id.back).setOnClickListener(VideoPlayerActivity.this);
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new VideoViewPager(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // startPosition is already a page index here, clamped by buildPages.
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The old page is paused while currentPosition still points at it; only then is
                // the index moved to the new page.
                if (currentPosition != position) {
                    if (fragments != null && fragments.size() > position && fragments.get(currentPosition) instanceof VideoFragment) {
                        ((VideoFragment) fragments.get(currentPosition)).cancelHideCallbacks();
                        ((VideoFragment) fragments.get(currentPosition)).pauseVideo();
                    }
                    currentPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * index is the page position a VideoFragment got from newInstance, which equals its index in
     * playerBeans.
     */
    public void updateVideoUrl(int index, String path) {
        playerBeans.get(index).mediaUrl = path;
    }

    /**
     * Kept in step with playerBeans: both lists grow together in buildPages, so one index refers
     * to the same page in each.
     */
    private final ArrayList<BaseFragmentOlder> fragments = new ArrayList<>();

    /**
     * Adds a bean and a fragment only for video or image content.
     */
    private void buildPages() {
        // Counts the pages built before the start message. Example: messages [text, video, image]
        // with start 2 gives page 1. A skipped start message maps to the next page, and a start
        // past the end leaves 0.
        int startPage = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (i == startPosition) {
                startPage = fragments.size();
            }
            VideoPlayerBean playerBean = new VideoPlayerBean();
            DisplayMessage message = messages.get(i);
            message.getMessageId();
            if (message.getContent() instanceof ImVideoBean) {
                ImVideoBean content = (ImVideoBean) message.getContent();
                if (content.uri != null) {
                    playerBean.thumbPath = content.uri.getPath();
                }
                if (content.getLocalPath() != null && !TextUtils.isEmpty(content.getLocalPath().toString())) {
                    playerBean.localPath = content.getLocalPath().toString();
                }
                if (content.getMediaUrl() != null && !TextUtils.isEmpty(content.getMediaUrl().toString())) {
                    playerBean.mediaUrl = content.getMediaUrl().toString();
                }
                // fragments.size() before the add is this page's index, which the fragment later
                // passes to updateVideoUrl.
                VideoFragment videoFragment = VideoFragment.newInstance(playerBean, i == startPosition, fragments.size(), message);
                if (i == startPosition) {
                    videoFragment.setSilenceVisible(silence);
                }
                playerBeans.add(playerBean);
                fragments.add(videoFragment);
            } else if (message.getContent() instanceof ImImageBean) {
                ImImageBean content = (ImImageBean) message.getContent();
                if (content.getLocalPath() != null && !TextUtils.isEmpty(content.getLocalPath().toString())) {
                    playerBean.localPath = content.getLocalPath().toString();
                }
                // When both are set, the content uri replaces the local path. The media url
                // becomes the thumbnail path.
                if (content.uri != null && !TextUtils.isEmpty(content.uri.toString())) {
                    playerBean.localPath = content.uri.toString();
                }
                if (content.getMediaUrl() != null && !TextUtils.isEmpty(content.getMediaUrl().toString())) {
                    playerBean.thumbPath = content.getMediaUrl().toString();
                }
                ImageFragment imageFragment = ImageFragment.newInstance(playerBean, fragments.size(), message);
                playerBeans.add(playerBean);
                fragments.add(imageFragment);
            }
        }
        // Clamps to a valid page index. Example: startPage 1 with 3 pages stays 1; with no pages
        // the result is 0, and initData then finishes.
        startPosition = Math.min(startPage, Math.max(fragments.size() - 1, 0));
        currentPosition = startPosition;
    }
}
