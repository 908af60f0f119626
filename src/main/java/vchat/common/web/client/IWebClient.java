/*
 * Callbacks through which the page-load client reports start, finish and failure.
 */
package vchat.common.web.client;

public interface IWebClient {

    void pageLoadEnd();

    void pageLoadStart();

    void showLoadError();
}
