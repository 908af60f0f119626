/*
 * Generic callback for a request's outcome, where failure carries a value of the same type as
 * success.
 */
package vchat.common.callback;

public interface IRequestCallBack<T> {
    void onSuccess(T result);
    void onFailure(T error);
}
