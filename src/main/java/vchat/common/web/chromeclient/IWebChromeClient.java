/*
 * Listener for page load progress and title updates from the chrome client.
 */
package vchat.common.web.chromeclient;

public interface IWebChromeClient {
    void onProgress(int newProgress);
    void onTitle(String title);
}
