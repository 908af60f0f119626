/*
 * Plays queued SVGA animations one at a time. enqueue starts playback only when nothing is
 * playing. Each finish clears playing and takes the next. An empty queue stops the view and calls
 * the callback.
 */
package vchat.common.player;

import android.content.Context;
import android.util.AttributeSet;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Plays animations one after another, each once: an animation given while another plays waits
 * its turn. The callback hears when the queue has run empty.
 */
public class SvgaQueuePlayer extends SVGAImageView {

    public interface CallBack {
        void onFinish();
    }

    private final Queue<SVGAVideoEntity> queue = new LinkedList<>();
    /**
     * True from each start until its finish, so enqueue only queues while it is set.
     */
    private boolean playing = false;
    private CallBack callBack;

    public SvgaQueuePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One loop makes onFinished fire after a single play, and that callback drives the queue.
        setLoops(1);
        setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                playing = false;
                playNext();
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int frame, double percentage) {
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void enqueue(SVGAVideoEntity entity) {
        queue.add(entity);
        if (!playing) {
            playNext();
        }
    }

    private void playNext() {
        SVGAVideoEntity next = queue.poll();
        if (next == null) {
            // playing stays false here, so the next enqueue starts at once.
            stopAnimation(true);
            if (callBack != null) {
                callBack.onFinish();
            }
            return;
        }
        playing = true;
        setVideoItem(next);
        startAnimation();
    }
}
