package vchat.common.web.route;

/**
 * Argument keys of a web page fragment, used by their name.
 */
public enum RouteKeys {
    URL,
    DEFAULT_TITLE,
    USERAGENT,
    COOKIES
}
