package vchat.common.web.event;

/**
 * One action a page asks of the app through the JavaScript bridge.
 */
public interface IEvent {
    /**
     * @param params what the page passed, as it passed it
     * @return a result for the page, or null
     */
    String handle(String params);
}
