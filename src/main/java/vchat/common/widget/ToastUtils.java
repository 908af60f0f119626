package vchat.common.widget;

/**
 * The same short toasts as CommonToast (show by text or by string resource), under the name some
 * callers use.
 */
public class ToastUtils extends CommonToast {
}
