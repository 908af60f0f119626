package vchat.contacts.recommended.contract;

import vchat.common.mvp.ForegroundView;

public interface RcmdContract$View extends ForegroundView {

    /**
     * Receives the tab titles to display.
     */
    void showTitles(String[] str);
}
