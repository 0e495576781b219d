/*
 * Fetches storage access tokens from a remote token service and saves them through SharedObsUtils.
 * getAliOssStsToken asks AliOssUtils.getToken first and only goes to the network when that returns
 * null. With a configured ObsConfigHolder URL it calls the params/headers overload and parses the
 * token as plain JSON; otherwise it calls the iam/refresh overload and decrypts the token with
 * NativeUtils.aesDecrypt before parsing. Both overloads share one lazily built Retrofit client and
 * service, run the call synchronously, store every non-empty entry of the response's data object
 * and return that object, or null on any failure.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;

import com.google.gson.Gson;

import config.ObsConfigHolder;

import converter.JsonConverters;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TokenUtils {

    /**
     * Built once, on the first fetch, with the base URL read from preferences at that moment.
     */
    private static Retrofit retrofit;
    private static ObsAskService obsAskService;

    /**
     * Returns null for an empty serialName, and also when neither the local lookup nor the fetched
     * data yields a token for it.
     */
    public static AliOssStsTokenBean getAliOssStsToken(Context context, String serialName) {
        if (TextUtils.isEmpty(serialName)) {
            return null;
        }
        AliOssStsTokenBean stsTokenBean = AliOssUtils.getToken(context, serialName, true);
        if (null == stsTokenBean) {
            if (null != ObsConfigHolder.config && !TextUtils.isEmpty(ObsConfigHolder.config.getUrl())) {
                // The configured URL is passed in the OS position and "aliyun" as bucket, so
                // fetched tokens are stored as "aliyun" + key + "Token".
                JSONObject data = getToken(context, ObsConfigHolder.config.getUrl(), "aliyun", ObsConfigHolder.config.getParams(), ObsConfigHolder.config.getHeaders());
                if (null != data && data.has(serialName)) {
                    try {
                        String tokenResult = data.getString(serialName);
                        if (!TextUtils.isEmpty(tokenResult)) {
                            stsTokenBean = new Gson().fromJson(tokenResult, AliOssStsTokenBean.class);
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
            else {
                // With iam 0 and refresh 0, neither extra parameter is sent; serialName is sent as
                // the "buckets" value.
                JSONObject data = getToken(context, "aliyun", serialName, 0, 0);
                if (null != data && data.has(serialName)) {
                    try {
                        String tokenString = data.getString(serialName);
                        if (!TextUtils.isEmpty(tokenString)) {
                            // In this path the token arrives encrypted; a failed decryption
                            // returns "", which leaves stsTokenBean null.
                            String tokenResult = NativeUtils.aesDecrypt(tokenString);
                            if (!TextUtils.isEmpty(tokenResult)) {
                                stsTokenBean = new Gson().fromJson(tokenResult, AliOssStsTokenBean.class);
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        return stsTokenBean;
    }

    private static OkHttpClient getClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write each time out after 30 seconds.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        return builder.build();
    }

    @SuppressWarnings("SameParameterValue")
    public static JSONObject getToken(Context context, String OS, String bucket, int iam, int refresh) {
        // OS and bucket are both required here, unlike the other overload, which checks only
        // bucket.
        if (null == context || TextUtils.isEmpty(OS) || TextUtils.isEmpty(bucket)) {
            return null;
        }
        if (null == retrofit) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(SharedObsUtils.getBaseUrl(context))
                    .addConverterFactory(JsonConverters.create())
                    .client(getClient())
                    .build();
        }
        if (null == obsAskService) {
            obsAskService = retrofit.create(ObsAskService.class);
        }
        Map<String, String> headers = new HashMap<>();
        // One timestamp in seconds serves as the timestamp header and as the input to the state
        // value.
        long timestamp = System.currentTimeMillis() / 1000;
        headers.put("sys", "android");
        headers.put("timestamp", "" + timestamp);
        try {
            // Reading the field makes sure the native class is initialized
            int loadState = cc.norsavio.oslib.utils.NativeUtils.defaultMode;
            Method method = cc.norsavio.oslib.utils.NativeUtils.class.getDeclaredMethod("getObjConfigState", String.class);
            headers.put("state", method.invoke(null, "" + timestamp).toString());
        }
        catch (Exception ignored) {
        }
        Map<String, String> params = new HashMap<>();
        params.put("buckets", bucket);
        // refresh is sent only as 1, and iam only when it is 1 or 2; any other values add nothing.
        if (refresh == 1) {
            params.put("refresh", "1");
        }
        if (iam == 1 || iam == 2) {
            params.put("iam", "" + iam);
        }
        Call<String> call = obsAskService.getToken(OS, context.getPackageName(), headers, params);
        try {
            // execute() blocks the calling thread until the response arrives or times out.
            Response<String> response = call.execute();
            if (null != response) {
                String result = response.body();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(result);
                // A body is accepted only when it has stateCode 0 and a data object. For example
                // {"stateCode":0,"data":{"img":"t"}} stores "t" under OS + "img" + "Token" and
                // returns the data object. A data value that is not an object throws
                // JSONException, which the catch turns into null.
                if (jsonObject.has("stateCode") && jsonObject.has("data")) {
                    int stateCode = jsonObject.getInt("stateCode");
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (stateCode == 0 && null != data) {
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (TextUtils.isEmpty(key)) {
                                continue;
                            }
                            String tokenResult = data.getString(key);
                            if (TextUtils.isEmpty(tokenResult)) {
                                continue;
                            }
                            // Entries are stored by OS here, whereas the other overload stores
                            // them by bucket.
                            SharedObsUtils.setToken(context, OS, tokenResult, key);
                        }
                        return data;
                    }
                }
            }
        }
        catch (Exception ignored) {
        }
        return null;
    }

    @SuppressWarnings("SameParameterValue")
    public static JSONObject getToken(Context context, String OS, String bucket, Map<String, String> params, Map<String, String> headers) {
        if (null == context || TextUtils.isEmpty(bucket)) {
            return null;
        }
        if (null == retrofit) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(SharedObsUtils.getBaseUrl(context))
                    .addConverterFactory(JsonConverters.create())
                    .client(getClient())
                    .build();
        }
        if (null == obsAskService) {
            obsAskService = retrofit.create(ObsAskService.class);
        }
        // The caller's headers and params are sent unchanged; the sys, timestamp and state headers
        // and the buckets parameter are not added here.
        Call<String> call = obsAskService.getToken(OS, headers, params);
        try {
            Response<String> response = call.execute();
            if (null != response) {
                String result = response.body();
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("stateCode") && jsonObject.has("data")) {
                    int stateCode = jsonObject.getInt("stateCode");
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (stateCode == 0 && null != data) {
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (TextUtils.isEmpty(key)) {
                                continue;
                            }
                            String tokenResult = data.getString(key);
                            if (TextUtils.isEmpty(tokenResult)) {
                                continue;
                            }
                            SharedObsUtils.setToken(context, bucket, tokenResult, key);
                        }
                        return data;
                    }
                }
            }
        }
        catch (Exception ignored) {
        }
        return null;
    }

}
