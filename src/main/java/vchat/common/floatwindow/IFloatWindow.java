package vchat.common.floatwindow;

/**
 * A window floating over other apps, kept by tag in FloatWindow.
 */
public interface IFloatWindow {
    void dismiss();
}
