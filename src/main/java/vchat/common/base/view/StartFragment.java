/*
 * Requires subclasses to answer two flags: isStartEnabled and isStartVisible.
 */
package vchat.common.base.view;

public abstract class StartFragment extends BaseFragmentOlder {
    public abstract boolean isStartEnabled();
    public abstract boolean isStartVisible();
}
