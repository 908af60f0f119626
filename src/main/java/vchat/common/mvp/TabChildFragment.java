/*
 * A tab fragment that passes an optional one-shot tag to the onTagResume and onTagPause hooks. A
 * tag set through either setter goes to the next pause or resume and is then reset to null, so
 * each tag is delivered at most once and later calls receive null.
 */
package vchat.common.mvp;

public abstract class TabChildFragment<P extends ForegroundPresenter<?>>
        extends ForegroundFragment<P> {
    private String pendingTag = null;

    public void setPendingTag(String tag) {
        this.pendingTag = tag;
    }

    @Override
    public void onPause() {
        super.onPause();
        onTagPause(pendingTag);
        pendingTag = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        onTagResume(pendingTag);
        pendingTag = null;
    }

    public void setPendingTagAlt(String tag) {
        this.pendingTag = tag;
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // Final so subclasses cannot override it; the call only forwards to the base
        // implementation.
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void onTagPause(String tag) {

    }

    protected void onTagResume(String tag) {

    }
}
