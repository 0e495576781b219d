/*
 * Wraps the OBS SDK for an Android app. Each public operation (copy, upload, append, delete, batch
 * delete, download, metadata) checks its arguments and then starts a new thread. That thread loads
 * a cached or stored token through getToken, gets a per-name ObsClient from getObs, resolves the
 * bucket from the token, runs the blocking SDK call and reports to ObsHandleCallback. Clients and
 * tokens live in static maps keyed by name and are guarded by the class lock. When no usable token
 * exists, an operation fetches one through getObjectToken and re-runs itself. Failures go through
 * onHandleFailure, which maps exceptions to numeric codes and, on credential errors, drops the
 * cached client and token and asks for a refresh.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.obslib.bean.HuaweiBucketBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.bean.ModerationImageBean;
import cc.norsavio.obslib.bean.ModerationTextBean;

import com.google.gson.Gson;
import com.obs.services.IObsClient;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.exception.ObsException;
import com.obs.services.model.AppendObjectRequest;
import com.obs.services.model.AppendObjectResult;
import com.obs.services.model.CopyObjectRequest;
import com.obs.services.model.CopyObjectResult;
import com.obs.services.model.DeleteObjectRequest;
import com.obs.services.model.DeleteObjectResult;
import com.obs.services.model.DeleteObjectsRequest;
import com.obs.services.model.DeleteObjectsResult;
import com.obs.services.model.GenericRequest;
import com.obs.services.model.GetObjectMetadataRequest;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.ObsObject;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;

import callback.ObsHandleCallback;

import config.ObsConfigHolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

/**
 * huawei
 */
public class HuaweiObsUtils {
    /**
     * Lower-case OBS error codes that onHandleFailure treats as credential problems when they come
     * with HTTP 403; the received code is lower-cased before the contains check, so entries must
     * stay lower-case to match.
     */
    private static List<String> expireds = new ArrayList<>();
    /**
     * Client cache keyed by obs name, created lazily in getObs; a cached client keeps the
     * credentials it was built with, so its entry must be removed through clearObs whenever that
     * name's token is dropped.
     */
    private static Map<String, ObsClient> mapObses = null;
    /**
     * Token cache keyed by name, created lazily in getToken; a name whose token was found expired
     * maps to null, which getToken treats like a missing entry.
     */
    private static Map<String, HuaweiTokenBean> mapTokens = null;
    /**
     * Shared parser for getExpiresAt; the static block fixes its zone to UTC.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        // Without this, parsing would use the device's default zone and shift every result by the
        // local offset.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        expireds.add("accessdenied");
        expireds.add("accessforbidden");
        expireds.add("accountproblem");
        expireds.add("allaccessdisabled");
        expireds.add("deregisteruserid");
        expireds.add("frozenuserid");
        expireds.add("inarrearorinsufficientbalance");
        expireds.add("invalidaccesskeyid");
        expireds.add("invalidsecurity");
        expireds.add("signaturedoesnotmatch");
    }

    /**
     * clear obs
     * @param name      all when name is empty
     */
    public static synchronized void clearObs(String name) {
        // The map is only created by getObs, so a null map means no client was ever cached.
        if (mapObses == null) return;

        // A non-empty name removes only that client; a null or empty name clears every cached
        // client.
        if (!TextUtils.isEmpty(name)) {
            if (mapObses.containsKey(name)) mapObses.remove(name);
        } else {
            mapObses.clear();
        }
    }

    /**
     * clear token
     * @param context
     * @param name      all when name is empty
     */
    public static synchronized void clearToken(Context context, String name) {
        // SharedObsUtils.setToken is called with an empty value before the mapTokens null check,
        // so the call reaches SharedObsUtils even when no token was cached in memory during this
        // run.
        SharedObsUtils.setToken(context, "huawei", "", name);
        if (mapTokens == null) return;

        // Same name rule as clearObs: an empty name drops all cached tokens.
        if (!TextUtils.isEmpty(name)) {
            if (mapTokens.containsKey(name)) mapTokens.remove(name);
        } else {
            mapTokens.clear();
        }
    }

    /**
     * copy object（create）
     * @param context
     * @param obsName
     * @param srcbucket
     * @param destbucket
     * @param key
     * @param obsHandleCallback
     */
    public static void copy(Context context, String obsName, String srcbucket, String destbucket, String key, ObsHandleCallback obsHandleCallback) {
        // Passes the same key as source and destination, so the object keeps its key in the
        // destination bucket.
        copy(context, obsName, srcbucket, destbucket, key, key, obsHandleCallback);
    }

    /**
     * 拷贝对象（创建）
     * @param context
     * @param obsName
     * @param srcbucket
     * @param destbucket
     * @param srckey
     * @param destkey
     * @param obsHandleCallback
     */
    public static void copy(Context context, String obsName, String srcbucket, String destbucket, String srckey, String destkey, ObsHandleCallback obsHandleCallback) {
        // Invalid arguments return silently, without any callback.
        if (context == null || TextUtils.isEmpty(obsName) ||  TextUtils.isEmpty(srcbucket) || TextUtils.isEmpty(destbucket) || TextUtils.isEmpty(srckey) || TextUtils.isEmpty(destkey)) return;

        // Each call gets its own new thread, so onSuccess, onProgress and onFailure run on that
        // worker thread and not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both flags are true, so a token whose credential is missing or has under 60
                // seconds left comes back as null.
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);
                if (tokenBean == null) {
                    // When no token is usable, one is fetched. If the fetch returns JSON, this
                    // method is called again, and that call starts another thread and reads the
                    // token through getToken again; the JSON itself is not used here. If the fetch
                    // returns null, the operation ends without any callback.
                    JSONObject jsonObject = getObjectToken(context, obsName);
                    if (jsonObject != null) {
                        copy(context, obsName, srcbucket, destbucket, srckey, destkey, obsHandleCallback);
                    }
                    return;
                }

                // A cached client for obsName is reused; null when the token has no credential,
                // which ends the operation with no callback.
                IObsClient obsClient  = getObs(obsName, tokenBean);
                if (obsClient == null) return;
                // Stays null if the failure happens before it is built, so onFailure can receive a
                // null request.
                CopyObjectRequest request = null;
                try {
                    // srcbucket and destbucket are field names in the token's JSON form, not
                    // bucket names. Each field is parsed into HuaweiBucketBean, whose getBucket
                    // gives the real bucket. If either field is missing, nothing is copied and no
                    // callback runs.
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(srcbucket) && jsonObject.has(destbucket)) {
                        HuaweiBucketBean srcbucketBean = new Gson().fromJson(jsonObject.getString(srcbucket), HuaweiBucketBean.class);
                        HuaweiBucketBean destbucketBean = new Gson().fromJson(jsonObject.getString(destbucket), HuaweiBucketBean.class);

                        if (srcbucketBean != null && destbucketBean != null) {
                            request = new CopyObjectRequest(srcbucketBean.getBucket(), srckey, destbucketBean.getBucket(), destkey);
                            CopyObjectResult copyObjectResult = obsClient.copyObject(request);
                            if (obsHandleCallback != null) obsHandleCallback.onSuccess(request, copyObjectResult);
                        }
                    }
                } catch (Exception e) {
                    // Every failure, including JSON or Gson parsing errors, is classified by
                    // onHandleFailure.
                    onHandleFailure(context, obsName, request, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * upload
     * @param context
     * @param obsName
     * @param bucket
     * @param key
     * @param object
     * @param obsHandleCallback
     */
    public static void upload(Context context, String obsName, String bucket, String key, Object object, ObsHandleCallback obsHandleCallback) {
        // The check rejects only a null object; the type of object is handled further down.
        if (context == null || TextUtils.isEmpty(obsName) ||  TextUtils.isEmpty(bucket) || TextUtils.isEmpty(key) || object == null) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HuaweiTokenBean tokenBean = getToken(context, obsName, true,true);
                if (tokenBean == null) {
                    JSONObject jsonObject = getObjectToken(context, obsName);
                    if (jsonObject != null) {
                        upload(context, obsName, bucket, key, object, obsHandleCallback);
                    }
                    return;
                }

                IObsClient obsClient  = getObs(obsName, tokenBean);
                if (obsClient == null) return;
                // Built before the try, so onFailure always gets a request that carries at least
                // the key.
                PutObjectRequest request = new PutObjectRequest();
                request.setObjectKey(key);
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    // Same field-name lookup of the bucket as in copy; without the field nothing
                    // is uploaded and no callback runs.
                    if (jsonObject.has(bucket)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(bucket), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            request.setBucketName(bucketBean.getBucket());
                            // A String is used as a local file path and a byte[] is wrapped in a
                            // stream; a missing file is reported later as code 404 by
                            // onHandleFailure.
                            if (object instanceof String) request.setFile(new File((String) object));   //file path
                            else if (object instanceof byte[]) request.setInput(new ByteArrayInputStream((byte[]) object));  //byte array

                            // Each progress event is passed on together with the request, so a
                            // callback shared by several uploads can tell them apart.
                            request.setProgressListener(new ProgressListener() {
                                @Override
                                public void progressChanged(ProgressStatus status) {
                                    if (obsHandleCallback != null) obsHandleCallback.onProgress(request, status.getTransferredBytes(), status.getTotalBytes());
                                }
                            });
                            // Asks the SDK to report progress every 512 transferred bytes.
                            request.setProgressInterval(512L);
                            // Blocks this worker thread; onSuccess runs only after the whole
                            // object has been sent.
                            PutObjectResult putObjectResult = obsClient.putObject(request);
                            if (obsHandleCallback != null) obsHandleCallback.onSuccess(request, putObjectResult);
                        }
                    }
                } catch (Exception e) {
                    onHandleFailure(context, obsName, request, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * append upload
     * @param context
     * @param obsName
     * @param bucket
     * @param key
     * @param object
     * @param position
     * @param obsHandleCallback
     */
    public static void appendUpload(Context context, String obsName, String bucket, String key, Object object, long position, ObsHandleCallback obsHandleCallback) {
        // position is the byte offset to append at and must be non-negative; an offset the server
        // rejects surfaces from onHandleFailure as code 509.
        if (context == null || TextUtils.isEmpty(obsName) ||  TextUtils.isEmpty(bucket) || TextUtils.isEmpty(key) || object == null || position < 0) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HuaweiTokenBean tokenBean = getToken(context, obsName, true,true);
                if (tokenBean == null) {
                    JSONObject jsonObject = getObjectToken(context, obsName);
                    if (jsonObject != null) {
                        appendUpload(context, obsName, bucket, key, object, position, obsHandleCallback);
                    }
                    return;
                }

                IObsClient obsClient  = getObs(obsName, tokenBean);
                if (obsClient == null) return;
                // Built before the try with key and position set, so a failure report always has
                // both.
                AppendObjectRequest request = new AppendObjectRequest();
                request.setObjectKey(key);
                request.setPosition(position);
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    // Same field-name lookup of the bucket as in upload.
                    if (jsonObject.has(bucket)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(bucket), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            request.setBucketName(bucketBean.getBucket());
                            if (object instanceof String) request.setFile(new File((String) object));   //file path
                            else if (object instanceof byte[]) request.setInput(new ByteArrayInputStream((byte[]) object));  //byte array

                            request.setProgressListener(new ProgressListener() {
                                @Override
                                public void progressChanged(ProgressStatus status) {
                                    if (obsHandleCallback != null) obsHandleCallback.onProgress(request, status.getTransferredBytes(), status.getTotalBytes());
                                }
                            });
                            request.setProgressInterval(512L);
                            // Blocking append at position; onSuccess receives the SDK result
                            // unchanged.
                            AppendObjectResult appendObjectResult = obsClient.appendObject(request);
                            if (obsHandleCallback != null) obsHandleCallback.onSuccess(request, appendObjectResult);
                        }
                    }
                } catch (Exception e) {
                    onHandleFailure(context, obsName, request, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * delete OBS object
     * @param context
     * @param obsName
     * @param bucket
     * @param key
     * @param obsHandleCallback
     */
    public static void delete(Context context, String obsName, String bucket, String key, ObsHandleCallback obsHandleCallback) {
        if (context == null || TextUtils.isEmpty(obsName) ||  TextUtils.isEmpty(bucket) || TextUtils.isEmpty(key)) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HuaweiTokenBean tokenBean = getToken(context, obsName, true,true);
                if (tokenBean == null) {
                    JSONObject jsonObject = getObjectToken(context, obsName);
                    if (jsonObject != null) {
                        // The re-run goes through the public method, so its argument checks and a
                        // fresh thread apply again.
                        delete(context, obsName, bucket, key, obsHandleCallback);
                    }
                    return;
                }

                IObsClient obsClient  = getObs(obsName, tokenBean);
                if (obsClient == null) return;
                DeleteObjectRequest request = null;
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(bucket)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(bucket), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            // Deletes a single key from the bucket resolved from the token.
                            request = new DeleteObjectRequest(bucketBean.getBucket(), key);
                            DeleteObjectResult deleteObjectResult = obsClient.deleteObject(request);
                            if (obsHandleCallback != null) obsHandleCallback.onSuccess(request, deleteObjectResult);
                        }
                    }
                } catch (Exception e) {
                    onHandleFailure(context, obsName, request, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * batch delete OBS objects
     * @param context
     * @param obsName
     * @param bucket
     * @param keys      key collection（length must be in 1 ~ 999）
     * @param obsHandleCallback
     */
    public static void deletes(Context context, String obsName, String bucket, List<String> keys, ObsHandleCallback obsHandleCallback) {
        // keys must hold 1 to 999 entries; null, an empty list, or 1000 and more entries return
        // silently with no callback.
        if (context == null || TextUtils.isEmpty(obsName) ||  TextUtils.isEmpty(bucket) || keys == null || keys.size() == 0 || keys.size() >= 1000) return;

        // A single key goes through delete, so the callback then receives a DeleteObjectRequest
        // and DeleteObjectResult rather than the batch types.
        if (keys.size() == 1) {
            delete(context, obsName, bucket, keys.get(0), obsHandleCallback);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HuaweiTokenBean tokenBean = getToken(context, obsName, true,true);
                if (tokenBean == null) {
                    JSONObject jsonObject = getObjectToken(context, obsName);
                    if (jsonObject != null) {
                        // The re-run gets the same list object, so any change the caller makes to
                        // it before then is seen.
                        deletes(context, obsName, bucket, keys, obsHandleCallback);
                    }
                    return;
                }

                IObsClient obsClient  = getObs(obsName, tokenBean);
                if (obsClient == null) return;
                DeleteObjectsRequest request = null;
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(bucket)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(bucket), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            request = new DeleteObjectsRequest(bucketBean.getBucket());
                            // Each key is added as its own entry without a version, in list order;
                            // duplicates are passed on as given.
                            for (String key: keys) {
                                request.addKeyAndVersion(key);
                            }
                            DeleteObjectsResult deleteObjectsResult = obsClient.deleteObjects(request);
                            if (obsHandleCallback != null) obsHandleCallback.onSuccess(request, deleteObjectsResult);
                        }
                    }
                } catch (Exception e) {
                    onHandleFailure(context, obsName, request, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * 下载OBS对象
     * @param context
     * @param obsName
     * @param bucket
     * @param key
     * @param obsHandleCallback
     */
    public static void down(Context context, String obsName, String bucket, String key, ObsHandleCallback obsHandleCallback) {
        // -1 for both bounds means no range, so the whole object is requested.
        down(context, obsName, bucket, key, -1L, -1L, obsHandleCallback);
    }

    /**
     * download range
     * @param context
     * @param obsName
     * @param bucket
     * @param key
     * @param start = 0
     * @param end = -1（equal to size）
     * @param obsHandleCallback
     */
    public static void downRange(Context context, String obsName, String bucket, String key, long start, long end, ObsHandleCallback obsHandleCallback) {
        // Negative starts and ends below -1 are dropped silently. Example: start 100 with end -1
        // reads from offset 100 to the end; start 0 with end 99 sets both bounds.
        if (start >= 0 && end >= -1) down(context, obsName, bucket, key, start, end, obsHandleCallback);
    }

    /**
     * Shared by down and downRange; a start of -1 marks a full download.
     */
    private static void down(Context context, String obsName, String bucket, String key, long start, long end, ObsHandleCallback obsHandleCallback) {
        if (context == null || TextUtils.isEmpty(obsName) ||  TextUtils.isEmpty(bucket) || TextUtils.isEmpty(key)) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HuaweiTokenBean tokenBean = getToken(context, obsName, true,true);
                if (tokenBean == null) {
                    JSONObject jsonObject = getObjectToken(context, obsName);
                    if (jsonObject != null) {
                        down(context, obsName, bucket, key, start, end, obsHandleCallback);
                    }
                    return;
                }

                IObsClient obsClient  = getObs(obsName, tokenBean);
                if (obsClient == null) return;
                GetObjectRequest request = new GetObjectRequest();
                request.setObjectKey(key);
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(bucket)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(bucket), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            request.setBucketName(bucketBean.getBucket());
                            // A range is set only for a non-negative start, which is how the -1
                            // from down skips ranging.
                            if (start >= 0) request.setRangeStart(start);
                            // The end is set only when it is not before start, so an end of -1
                            // leaves the range open-ended. Example: start 100 with end 50 passes
                            // downRange but sets only the start.
                            if (start >= 0 && end >= start) request.setRangeEnd(end);
                            // The ObsObject goes to onSuccess as it is; this code neither reads
                            // nor closes its content.
                            ObsObject obsObject = obsClient.getObject(request);
                            if (obsHandleCallback != null) obsHandleCallback.onSuccess(request, obsObject);
                        }
                    }
                } catch (Exception e) {
                    onHandleFailure(context, obsName, request, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * 获取服务配置
     * @param endpoint
     * @return
     */
    private static ObsConfiguration getConfig(String endpoint) {
        // An empty endpoint gives null, which getObs passes unchanged to the ObsClient
        // constructor.
        if (TextUtils.isEmpty(endpoint)) return null;

        ObsConfiguration config = new ObsConfiguration();
        config.setEndPoint(endpoint);
        // Every client gets a 30 second connect timeout, a 30 second socket timeout and at most 2
        // retries of a failed request.
        config.setConnectionTimeout(30 * 1000);
        config.setSocketTimeout(30 * 1000);
        config.setMaxErrorRetry(2);
        return config;
    }

    /**
     * 转过期时间戳
     * @param expiration
     * @return
     */
    public static long getExpiresAt(String expiration) {
        // Returns epoch seconds; empty or unparseable input gives 0.
        if (TextUtils.isEmpty(expiration)) return 0;

        try {
            // Turns the ISO form yyyy-MM-ddTHH:mm:ssZ into the pattern yyyy-MM-dd HH:mm:ss, read
            // as UTC. Dividing the milliseconds from getTime by 1000 gives seconds, the unit
            // getToken compares expirations in.
            expiration = expiration.replace("T", " ").replace("Z", "");
            return simpleDateFormat.parse(expiration).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 获取OBS对象信息
     * @param context
     * @param obsName
     * @param bucket
     * @param key
     * @param obsHandleCallback
     */
    public static void getFileInfo(Context context, String obsName, String bucket, String key, ObsHandleCallback obsHandleCallback) {
        if (context == null || TextUtils.isEmpty(obsName) ||  TextUtils.isEmpty(bucket) || TextUtils.isEmpty(key)) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HuaweiTokenBean tokenBean = getToken(context, obsName, true,true);
                if (tokenBean == null) {
                    JSONObject jsonObject = getObjectToken(context, obsName);
                    if (jsonObject != null) {
                        // Same fetch-and-re-run path as the other operations.
                        getFileInfo(context, obsName, bucket, key, obsHandleCallback);
                    }
                    return;
                }

                IObsClient obsClient  = getObs(obsName, tokenBean);
                if (obsClient == null) return;
                GetObjectMetadataRequest request = new GetObjectMetadataRequest();
                request.setObjectKey(key);
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(bucket)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(bucket), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            request.setBucketName(bucketBean.getBucket());
                            // Requests only the object's metadata; no content is downloaded.
                            ObjectMetadata objectMetadata = obsClient.getObjectMetadata(request);
                            if (obsHandleCallback != null) obsHandleCallback.onSuccess(request, objectMetadata);
                        }
                    }
                } catch (Exception e) {
                    onHandleFailure(context, obsName, request, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * 获取内容安全-图片内容体（URL）
     * @param context
     * @param url       file url
     * @return
     */
    public static ModerationImageBean getModerationImageBody(Context context, String url) {
        // Built locally with no network call; the categories are whatever SharedObsUtils returns
        // for this context.
        if (context == null || TextUtils.isEmpty(url)) return null;

        ModerationImageBean moderationImageBody = new ModerationImageBean();
        // Image bodies always use the album event type.
        moderationImageBody.setEvent_type("album");
        moderationImageBody.setUrl(url);
        moderationImageBody.setCategories(SharedObsUtils.getModerationCategories(context));
        return moderationImageBody;
    }

    /**
     * 获取内容安全-文本内容体（纯文本）
     * @param text      content text
     * @return
     */
    public static ModerationTextBean getModerationTextBody(String text) {
        if (TextUtils.isEmpty(text)) return null;

        ModerationTextBean moderationTextBody = new ModerationTextBean();
        // Text bodies use the article event type; the text goes into the nested data bean from
        // initData, which is then set back on the body.
        moderationTextBody.setEvent_type("article");
        ModerationTextBean.DataBean data = moderationTextBody.initData();
        data.setText(text);
        moderationTextBody.setData(data);
        return moderationTextBody;
    }

    /**
     * 获取Token信息（content empty）
     * @param context
     * @param name      key name
     * @return
     */
    private static JSONObject getObjectToken(Context context, String name) {
        // When ObsConfigHolder.config has a non-empty URL, the token is requested from that URL
        // with the configured params and headers; otherwise TokenUtils is asked by provider and
        // name. Returns the fetched JSON or null.
        if (TextUtils.isEmpty(name)) return null;

        JSONObject jsonObject = null;
        if (ObsConfigHolder.config != null && !TextUtils.isEmpty(ObsConfigHolder.config.getUrl())) {
            jsonObject = TokenUtils.getToken(context, ObsConfigHolder.config.getUrl(), "huawei", ObsConfigHolder.config.getParams(), ObsConfigHolder.config.getHeaders());
        } else {
            jsonObject = TokenUtils.getToken(context, "huawei", name, 1, 0);
        }
        return jsonObject;
    }

    /**
     * 获取OBS客户端（已缓存则复用，否则new一个实例）
     * @param name 标识名
     * @param tokenBean token信息
     */
    private static synchronized ObsClient getObs(String name, HuaweiTokenBean tokenBean) {
        // A missing credential gives null, and the calling operation then stops without any
        // callback.
        if (TextUtils.isEmpty(name) || tokenBean == null || tokenBean.getCredential() == null) return null;

        //查询新的创建
        if (mapObses == null) mapObses = new HashMap<>();

        // A cached client is returned without looking at tokenBean; it stays current only because
        // getToken and onHandleFailure call clearObs whenever a token is dropped.
        if (mapObses.containsKey(name)) {
            if (mapObses.get(name) != null) {
                return mapObses.get(name);
            }

            // A name mapped to null is removed and replaced by the new client below.
            mapObses.remove(name);
        }

        // Built from the credential's access key, secret and security token, with a configuration
        // taken from the token's endpoint.
        ObsClient obsClient = new ObsClient(tokenBean.getCredential().getAccess(), tokenBean.getCredential().getSecret(), tokenBean.getCredential().getSecuritytoken(), getConfig(tokenBean.getEndpoint()));
        mapObses.put(name, obsClient);
        return obsClient;
    }

    /**
     * 获取token bean信息
     * @param context
     * @param name      key
     * @param isCredential
     * @param useLocal  为true时校验有效期
     * @return
     */
    public static synchronized HuaweiTokenBean getToken(Context context, String name, Boolean isCredential, Boolean useLocal) {
        // Lookup order is the memory cache, then the stored value, which is decrypted with
        // NativeUtils.aesDecrypt before Gson parses it.
        if (context == null || TextUtils.isEmpty(name)) return null;

        if (mapTokens == null) mapTokens = new HashMap<>();
        // A stored null counts as a miss, so a name marked expired falls through to storage again.
        HuaweiTokenBean tokenBean = mapTokens.containsKey(name) ? mapTokens.get(name) : null;
        if (tokenBean == null) {
            String local = SharedObsUtils.getToken(context, "huawei", name);
            // With nothing stored this returns null, and the calling operation fetches a token.
            if (TextUtils.isEmpty(local)) return null;

            //decrypt stored data
            local = NativeUtils.aesDecrypt(local);
            // A value that does not decrypt to text also counts as no token.
            if (TextUtils.isEmpty(local)) return null;

            tokenBean = new Gson().fromJson(local, HuaweiTokenBean.class);
        }

        // With useLocal false the bean is returned unchecked and is not written to mapTokens.
        if (tokenBean != null && useLocal) {
            if (isCredential) {
                // Expiration is in epoch seconds, and under 60 seconds left counts as expired.
                // Example: an expiration 45 seconds ahead gives 45 < 60, so the name's client is
                // cleared and null is returned; one 600 seconds ahead passes.
                if (tokenBean.getCredential() == null || tokenBean.getCredential().getExpiration() - (System.currentTimeMillis() / 1000) < 60) {
                    clearObs(name);
                    tokenBean = null;
                }
            } else {
                // Without isCredential, the bean's own expiration is checked with the same 60
                // second margin.
                if (tokenBean.getExpiration() - (System.currentTimeMillis() / 1000) < 60) { //expiration time
                    clearObs(name);
                    tokenBean = null;
                }
            }

            // Writes back what survived: a token just loaded from storage is cached, and an
            // expired one is replaced by null.
            mapTokens.put(name, tokenBean);
        }

        return tokenBean;
    }

    /**
     * 获取Token请求头信息
     * @return
     */
    public static Map<String, String> getTokenHeaders(HuaweiTokenBean tokenBean) {
        // Content-Type is always set; X-Auth-Token is added only when a bean is given.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=utf8");
        if (tokenBean != null) headers.put("X-Auth-Token", tokenBean.getToken());
        return headers;
    }

    /**
     * 处理失败
     * @param context
     * @param name              key name
     * @param request
     * @param exc
     * @param obsHandleCallback
     */
    private static void onHandleFailure(Context context, String name, GenericRequest request, Exception exc, ObsHandleCallback obsHandleCallback) {
        exc.printStackTrace();

        String msg = exc.getMessage();
        // 400 is the default when no branch below matches, including ObsExceptions with HTTP codes
        // other than 403, 404 and 409.
        int errorCode = 400;
        // FileNotFoundException is an IOException, so it is tested before the final IOException
        // branch; otherwise it would be reported as 405.
        if (exc instanceof FileNotFoundException) {
            errorCode = 404;
        } else if (exc instanceof UnknownHostException || exc instanceof SocketException || exc instanceof SocketTimeoutException || exc instanceof ConnectException || exc instanceof SSLException
                || (exc.getCause() != null && (exc.getCause() instanceof UnknownHostException || exc.getCause() instanceof SocketException || exc.getCause() instanceof SocketTimeoutException || exc.getCause() instanceof ConnectException
                        || exc.getCause() instanceof SSLException))) {//net error
            // Network exceptions are also matched as the cause of another exception. They are
            // IOException subclasses, so this branch must come before the final IOException test
            // to give 403 instead of 405.
            errorCode = 403;
        } else if (exc instanceof ObsException) {
            ObsException obsException = (ObsException) exc;
            // When the SDK gives no error code, a response header named error-code, matched after
            // trimming and lower-casing, is used instead.
            String errorKey = obsException.getErrorCode();
            int httpCode = obsException.getResponseCode();

            if (TextUtils.isEmpty(errorKey)) {
                Map<String, String> headers = obsException.getResponseHeaders();
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        if (!TextUtils.isEmpty(key) && key.toLowerCase().trim().equals("error-code")) {
                            errorKey = headers.get(key);
                            break;
                        }
                    }
                }
            }

            // Example: HTTP 403 with SignatureDoesNotMatch lower-cases to an entry of expireds and
            // gives 500; any other 403 gives 400.
            if (httpCode == 403) {
                if (!TextUtils.isEmpty(errorKey) && expireds.contains(errorKey.toLowerCase())) {
                    errorCode = 500;

                    //expired
                    clearObs(name);   //重新获取Token
                    // Client and token are dropped before the refresh, so the next operation
                    // rebuilds both. refreshToken runs on its own thread, so onTokenRefreshed can
                    // fire before or after onFailure below.
                    clearToken(context, name);
                    refreshToken(context, name, obsHandleCallback);
                } else {
                    errorCode = 400;
                }
            } else if (httpCode == 404) {
                errorCode = 400;
                if (!TextUtils.isEmpty(errorKey)) {
                    // Comparisons are lower-cased, so NoSuchKey gives 504 and NoSuchBucket gives
                    // 503; any other 404 stays 400.
                    if (errorKey.toLowerCase().equals("nosuchkey")) {   //object not found
                        errorCode = 504;
                    } else if (errorKey.toLowerCase().equals("nosuchbucket")) { //bucket not found
                        errorCode = 503;
                    }
                }
            } else if (httpCode == 409) {
                errorCode = 400;
                // A 409 gives 400 unless the code is PositionNotEqualToLength, which gives 509.
                if (!TextUtils.isEmpty(errorKey) && errorKey.toLowerCase().equals("positionnotequaltolength")) { //append position mismatch
                    errorCode = 509;
                }
            }
        } else if (exc instanceof IOException) {
            errorCode = 405;
        }

        // Runs only for cases still at 400: the message text is scanned, so a message saying the
        // file does not exist becomes 404 and one naming a network exception becomes 403.
        if (errorCode == 400 && !TextUtils.isEmpty(msg)) {
            if (msg.indexOf("File doesnot exist") > -1 || msg.indexOf("File doesn't exist") > -1) {
                errorCode = 404;
            } else if (msg.indexOf("UnknownHostException") > -1 || msg.indexOf("SocketException") > -1 || msg.indexOf("SocketTimeoutException") > -1 || msg.indexOf("ConnectException") > -1 || msg.indexOf("SSLException") > -1) {
                errorCode = 403;
            }
        }

        exc.printStackTrace();
        // request can be null when the failure came before it was built, as in copy, delete and
        // deletes.
        if (obsHandleCallback != null) obsHandleCallback.onFailure(errorCode, request, exc);
    }

    /**
     * Requests a new token on a separate thread without waiting. It uses the configured URL with a
     * refresh parameter when one is set; otherwise it calls TokenUtils with a last argument of 1
     * instead of the 0 used by getObjectToken.
     */
    private static void refreshToken(Context context, String name, ObsHandleCallback obsHandleCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;
                if (ObsConfigHolder.config != null && !TextUtils.isEmpty(ObsConfigHolder.config.getUrl())) {
                    // Creates the params map on the shared config if absent, so the refresh flag
                    // has somewhere to go.
                    if (ObsConfigHolder.config.getParams() == null) ObsConfigHolder.config.setParams(new HashMap<>());

                    // The refresh flag is written into the shared params map and removed after
                    // the request, so later token requests through getObjectToken do not carry it.
                    ObsConfigHolder.config.getParams().put("refresh", "1");
                    jsonObject = TokenUtils.getToken(context, ObsConfigHolder.config.getUrl(), "huawei", ObsConfigHolder.config.getParams(), ObsConfigHolder.config.getHeaders());
                    ObsConfigHolder.config.getParams().remove("refresh");
                } else {
                    jsonObject = TokenUtils.getToken(context, "huawei", name, 1, 1);
                }

                // Called even when the fetch returned null, so the callback must handle a null
                // argument.
                if (obsHandleCallback != null) obsHandleCallback.onTokenRefreshed(jsonObject);
            }
        }).start();
    }
}
