package vchat.faceme.tasks;

import com.kevin.core.imageloader.FaceImage;

import vchat.common.lanunchstarter.Task;

/**
 * The image loader (Fresco), which every FaceImageView needs before it is created.
 */
public class FaceImageTask extends Task {

    @Override
    public boolean needWait() {
        return true;
    }

    @Override
    public void run() {
        FaceImage.init(mContext);
    }
}
