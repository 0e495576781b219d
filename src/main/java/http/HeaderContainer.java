package http;

import java.util.Map;

/**
 * Holds a request's HTTP headers; subclasses decide how the map is created.
 */
public abstract class HeaderContainer {

    /** Created lazily by {@link #getHeaders()}. */
    protected Map<String, Object> headers;

    public abstract Map<String, Object> getHeaders();
}
