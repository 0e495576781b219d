package request;

import retrofit2.Response;

/**
 * Receives the outcome of a call sent through RequestHelper, on the main thread. reqType and extra
 * are the values given to RequestHelper.execute. onSuccess/onFailure are what RequestHelper calls;
 * by default they hand over to the screen's reply hooks onResponse/onError.
 */
public interface RequestCallback {

    default void onSuccess(Response response, int reqType, Object extra) {
        onResponse(response, reqType, extra);
    }

    default void onFailure(Throwable t, int reqType, Object extra) {
        onError(t, reqType, extra);
    }

    default void onResponse(Response response, int reqType, Object extra) {
    }

    default void onError(Throwable t, int reqType, Object extra) {
    }
}
