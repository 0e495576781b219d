package exception;

/**
 * A failed plain HTTP exchange of http.HttpUtils: an I/O error or a reply outside 2xx.
 */
public class HttpException extends Exception {

    public int code;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
