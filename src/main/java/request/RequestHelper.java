package request;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends Retrofit calls asynchronously and reports each result to its RequestCallback on the main
 * thread, together with the request type and extra object the caller passed in.
 */
public class RequestHelper<T> {

    private final RequestCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestHelper(RequestCallback callback) {
        this.callback = callback;
    }

    public void execute(Call<T> call, final int reqType, final Object extra) {
        if (call == null) return;
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, final Response<T> response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onSuccess(response, reqType, extra);
                    }
                });
            }

            @Override
            public void onFailure(Call<T> c, final Throwable t) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onFailure(t, reqType, extra);
                    }
                });
            }
        });
    }
}
