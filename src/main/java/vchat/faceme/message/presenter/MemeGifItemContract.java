package vchat.faceme.message.presenter;

import com.brinotia.deercommon.basemvp.IBaseView;

/**
 * A page of memes: the list, or the empty hint when there is nothing to show.
 */
public interface MemeGifItemContract {

    interface View extends IBaseView {
        void setEmptyVisible(boolean isEmpty);
    }
}
