package vchat.faceme.tasks;

import com.opensource.svgaplayer.SVGAParser;

import vchat.common.lanunchstarter.Task;

/**
 * The shared SVGA parser, used by the launch animation and by gift and room animations.
 */
public class SVGAParserTask extends Task {

    @Override
    public boolean needWait() {
        return true;
    }

    @Override
    public void run() {
        SVGAParser.Companion.shareParser().init(mContext);
    }
}
