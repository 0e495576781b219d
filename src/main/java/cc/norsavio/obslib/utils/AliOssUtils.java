/*
 * Wraps an object-storage SDK client for Android. Each public method checks its arguments, takes a
 * client cached per configuration name from getOss, builds one SDK request against the bucket in
 * the passed token bean, and passes progress, success and failure on to an OssHandleCallback.
 * Failures go through onHandleFailure, which turns SDK exceptions into the library's numeric
 * codes. For credential-related 403 responses it also drops the cached client and token and starts
 * a background token refresh. Clients, parsed tokens and one ClientConfiguration live in static
 * fields shared by every caller in the process; getToken reads tokens from memory or from
 * encrypted preferences, and clearOss and clearToken remove them.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;

import callback.OssHandleCallback;

import cc.norsavio.obslib.bean.AliOssStsTokenBean;

import com.google.gson.Gson;

import config.ObsConfigHolder;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.HttpMethod;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectResult;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.alibaba.sdk.android.oss.model.RestoreObjectRequest;
import com.alibaba.sdk.android.oss.model.RestoreObjectResult;
import com.alibaba.sdk.android.oss.model.StorageClass;

import org.json.JSONObject;

public class AliOssUtils {

    /**
     * Code value for success; the failure codes computed in onHandleFailure are all 400 or higher.
     */
    public static final int OK_CODE = 0;

    /**
     * Lower-case service error codes that mark a 403 as a credential problem. onHandleFailure
     * lower-cases the server's code before the lookup, so any entry added here must also be lower
     * case or it will never match.
     */
    private static List<String> expireds = new ArrayList<String>();
    /**
     * Clients keyed by configuration name, created lazily by getOss and removed by clearOss; both
     * methods are synchronized on the class, which serializes access to this map.
     */
    private static Map<String, OSS> mapOsses;
    /**
     * Parsed tokens keyed by configuration name, filled by getToken and emptied by clearToken;
     * after an expiry check a name can map to null.
     */
    private static Map<String, AliOssStsTokenBean> mapTokens;
    /**
     * The single ClientConfiguration shared by every client that getOss creates; it is built on
     * first use by getClientConfiguration.
     */
    private static ClientConfiguration conf;

    /// accessdenied: 禁止用户访问
    /// invalidaccesskeyid: 访问密钥无效
    /// signaturedoesnotmatch: 签名错误
    /// invalidsecuritytoken: 安全令牌无效
    /// securitytokenexpired: 安全令牌过期
    /// accesskeyidandsecuritytokennotmatch： 访问密钥与安全令牌不匹配（访问密钥无效）
    static {
        expireds.add("accessdenied");
        expireds.add("invalidaccesskeyid");
        expireds.add("signaturedoesnotmatch");
        expireds.add("invalidsecuritytoken");
        expireds.add("securitytokenexpired");
        expireds.add("accesskeyidandsecuritytokennotmatch");
    }

    /**
     * Reduces an SDK failure to one code and reports it once through onFailure, together with the
     * service exception if there is one, else the client exception. The code starts at 400; client
     * causes give 404 (missing local file), 403 (network or TLS) or 405 (other I/O). Service
     * responses then override it: 500 for credential errors, after a refresh is started, 503 or
     * 504 for a missing bucket or key, and 509 for an append position mismatch. Example: HTTP 403
     * with error code "SecurityTokenExpired" is lowered to "securitytokenexpired", matches the
     * list, clears the caches, starts a refresh and yields 500.
     */
    private static void onHandleFailure(final Context context, final String name, OSSRequest ossRequest, ClientException clientException, ServiceException serviceException, final OssHandleCallback ossHandleCallback){
        int code = 400;
        if(clientException != null){
            code = 400;
            // The order of these checks matters. FileNotFoundException and every socket and SSL
            // exception listed below are IOException subclasses, so the general IOException test
            // has to come last or it would absorb them all as 405.
            if(clientException.getCause() instanceof FileNotFoundException){
                code = 404; //文件不存在
            }
            else if(clientException.getCause() instanceof UnknownHostException || clientException.getCause() instanceof SocketException || clientException.getCause() instanceof SocketTimeoutException
                    || clientException.getCause() instanceof ConnectException || clientException.getCause() instanceof SSLException){
                code = 403; //网络异常
            }
            else if(clientException.getCause() instanceof IOException) {
                code = 405; //读写异常
            }
            // Only client exceptions are printed; service exceptions reach the caller solely
            // through the callback.
            clientException.printStackTrace();
        }
        // When both exceptions are present, this block runs second and may replace the
        // client-derived code. An HTTP status not handled below keeps the client-derived code, or
        // 400 if there was none.
        if(serviceException != null){
            int httpCode = serviceException.getStatusCode();
            String errorCode = serviceException.getErrorCode(); //如：accessdenied
            String ecCode = serviceException.getEc(); //如：0002-00000902
            // Only 403 responses can clear the caches and trigger a token refresh; every other
            // status only changes the code.
            if(httpCode == 403){
                /// accessdenied: 禁止用户访问
                /// invalidaccesskeyid: 访问密钥无效
                /// signaturedoesnotmatch: 签名错误
                /// invalidsecuritytoken: 安全令牌无效
                /// securitytokenexpired: 安全令牌过期
                /// accesskeyidandsecuritytokennotmatch： 访问密钥与安全令牌不匹配（访问密钥无效）
                if(!TextUtils.isEmpty(errorCode)){
                    // 列表为小写，服务端错误码大小写不一
                    if(expireds.contains(errorCode.toLowerCase())){
                        // The client is cleared before the token so that the next getOss builds a
                        // new client instead of reusing one that holds the rejected credentials.
                        // refreshToken then runs on its own thread, so onTokenRefresh may reach
                        // the callback before or after the onFailure call below.
                        clearOss(name);
                        clearToken(context, name);
                        refreshToken(context, name, ossHandleCallback);
                        code = 500;
                    }
                }
                // The code != 500 guard means at most one refresh starts per failure, even when
                // both the error code and the ec value point to a credential problem. Any ec
                // beginning with the "0002-" prefix is handled like the listed error codes.
                if(!TextUtils.isEmpty(ecCode) && code != 500){
                    if(ecCode.startsWith("0002-")){
                        clearOss(name);
                        clearToken(context, name);
                        refreshToken(context, name, ossHandleCallback);
                        code = 500;
                    }
                }
            }
            else if(httpCode == 404){
                //NoSuchKey: 文件不存在 0026-00000001
                //NoSuchBucket: 存储空间不存在 0015-00000101
                if(!TextUtils.isEmpty(errorCode)){
                    // Matching is exact and case-sensitive here, unlike the lower-cased 403 lookup
                    // above.
                    if(errorCode.equals("NoSuchKey")){
                        code = 504; //文件不存在
                    }
                    else if(errorCode.equals("NoSuchBucket")){
                        code = 503; //存储空间不存在
                    }
                }
                // The ec checks run after the error-code checks and so decide the result when both
                // are present; both map to the same codes. If neither matches, the code stays 400.
                if(!TextUtils.isEmpty(ecCode)){
                    if(ecCode.equals("0026-00000001")){ //文件不存在
                        code = 504; //文件不存在
                    }
                    else if(ecCode.equals("0015-00000101")){ //存储空间不存在
                        code = 503; //存储空间不存在
                    }
                }
            }
            else if(httpCode == 409){
                //PositionNotEqualToLength
                if(!TextUtils.isEmpty(errorCode) && errorCode.equals("PositionNotEqualToLength")){
                    // 509 tells the caller that the append position it sent did not equal the
                    // object's current length.
                    code = 509; //追加文件内容的位置，不等于文件的长度
                }
                // The ec check is skipped once 509 is already set, so the error code and ec value
                // cannot conflict here.
                if(!TextUtils.isEmpty(ecCode) && code != 509){
                    if(ecCode.equals("0026-00000016")){
                        code = 509; //追加文件内容的位置，不等于文件的长度
                    }
                }
            }
        }
        // Callers that pass a null callback, like the synchronous down, still get the cache
        // clearing and refresh side effects, but no code is reported.
        if(ossHandleCallback != null){
            ossHandleCallback.onFailure(code, ossRequest, serviceException != null?serviceException:clientException); //远程错误：本地错误
        }
    }

    /**
     * 获取存储文件信息
     * @param context
     * @param name 配置名称
     * @param aliyunOssConfig 阿里云oss配置
     * @param filePath 文件路径
     * @param ossHandleCallback 回调
     * @return
     */
    public static OSSAsyncTask getFileInfo(final Context context, final String name, final AliOssStsTokenBean aliyunOssConfig,
                                     String filePath, final OssHandleCallback ossHandleCallback) {
        // Sends a HEAD request for the object's metadata. On invalid arguments it returns null
        // without calling the callback; otherwise it returns the SDK task, which the caller may
        // cancel or wait on.
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(filePath)){
            return null;
        }
        OSS oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }
        // The object key is filePath as given, inside the bucket carried by the token bean.
        HeadObjectRequest getObjectMetadataRequest = new HeadObjectRequest(aliyunOssConfig.getBucket(), filePath);
        return oss.asyncHeadObject(getObjectMetadataRequest, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // request is forwarded so the caller's onFailure can tell which operation failed.
                onHandleFailure(context, name, request, clientException, serviceException, ossHandleCallback);
            }
        });
    }

    /**
     * 是否文件存在
     * @param context
     * @param name 配置名称
     * @param config 配置
     * @param key 目录及文件名（全路径）
     * @param callback 回调
     * @return
     */
    public static Boolean isFileExist(final Context context, String name, final AliOssStsTokenBean config,
                                      String key, final OssHandleCallback callback){
        // Runs synchronously and blocks the calling thread on the network check. Invalid arguments
        // give false. An SDK exception is reported through callback and also leaves the result
        // false, so false alone does not tell "absent" from "check failed".
        if(context == null || TextUtils.isEmpty(name) || config == null || TextUtils.isEmpty(key)){
            return false;
        }

        OSS oss = getOss(context, name, config);
        if (oss == null) {
            return null;
        }

        // The default of false is what gets returned when either catch block runs.
        boolean exist = false;
        try {
            exist = oss.doesObjectExist(config.getBucket(), key);
        } catch (ClientException clientException) {
            onHandleFailure(context, name, null, clientException, null, callback);
        } catch (ServiceException serviceException) {
            onHandleFailure(context, name, null, null, serviceException, callback);
        }
        return exist;
    }

    /**
     * 删除文件
     * @param context
     * @param name 配置名称
     * @param aliyunOssConfig 阿里云oss配置
     * @param filePaths 文件路径列表
     * @param ossHandleCallback 回调
     * @return
     */
    public static OSSAsyncTask deletes(final Context context, final String name, final AliOssStsTokenBean aliyunOssConfig,
                                 List<String> filePaths, final OssHandleCallback ossHandleCallback) {
        // Deletes several keys in one request; a null or empty list returns null and makes no
        // call.
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || filePaths == null || filePaths.size() == 0){
            return null;
        }
        OSS oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }
        // The third argument is the SDK's quiet-mode flag for batch deletes.
        DeleteMultipleObjectRequest deleteMultipleObjectRequest = new DeleteMultipleObjectRequest (aliyunOssConfig.getBucket(), filePaths, true);
        return oss.asyncDeleteMultipleObject(deleteMultipleObjectRequest, new OSSCompletedCallback<DeleteMultipleObjectRequest, DeleteMultipleObjectResult>() {
            @Override
            public void onSuccess(DeleteMultipleObjectRequest request, DeleteMultipleObjectResult result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(DeleteMultipleObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onHandleFailure(context, name, request, clientException, serviceException, ossHandleCallback);
            }
        });
    }

    /**
     * Restores an archived object. Unlike the other async methods, it waits for the SDK task to
     * finish before returning, so the calling thread is blocked for the whole request and must not
     * be the main thread.
     */
    public static OSSAsyncTask restoreImgArchive(final Context context, final String name, final AliOssStsTokenBean aliyunOssConfig,
                                           String key, final OssHandleCallback ossHandleCallback) {
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(key)){
            return null;
        }

        OSS oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }

        RestoreObjectRequest restoreRequest = new RestoreObjectRequest();
        restoreRequest.setBucketName(aliyunOssConfig.getBucket());
        restoreRequest.setObjectKey(key);
        OSSAsyncTask<RestoreObjectResult> restoreTask = oss.asyncRestoreObject(restoreRequest, new OSSCompletedCallback<RestoreObjectRequest, RestoreObjectResult>() {
            @Override
            public void onSuccess(RestoreObjectRequest request, RestoreObjectResult result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(RestoreObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onHandleFailure(context, name, request, clientException, serviceException, ossHandleCallback);
            }
        });
        // Blocks here until the restore request completes or fails; the task is then returned
        // already finished.
        restoreTask.waitUntilFinished();
        return restoreTask;
    }

    /**
     * 获取客户端配置（只创建一次）
     * @return
     */
    private static ClientConfiguration getClientConfiguration() {
        // This method is not synchronized itself, but its only caller, getOss, is, so at most one
        // configuration is built.
        if(conf != null){
            return conf;
        }
        conf = new ClientConfiguration();
        // 15 * 1000 = 15000 ms for both the connection and socket timeouts; up to 10 concurrent
        // requests and 2 retries after an error.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(10);
        conf.setMaxErrorRetry(2);
        return conf;
    }

    /**
     * 转换Archive存储文件-图片专用
     * @param context
     * @param name 配置名称
     * @param aliyunOssConfig 阿里云oss配置
     * @param key 目录及文件名（全路径）
     * @param ossHandleCallback 回调
     * @return
     */
    public static OSSAsyncTask transformImgArchive(final Context context, final String name, final AliOssStsTokenBean aliyunOssConfig,
                                             String key, final OssHandleCallback ossHandleCallback) {
        // Changes an object's storage class to Archive by copying it onto itself, with the same
        // bucket and key as source and target, and attaching new metadata that carries the
        // storage-class header.
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(key)){
            return null;
        }

        OSS oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }

        CopyObjectRequest copyObjectRequest = new CopyObjectRequest(
                aliyunOssConfig.getBucket(), key,
                aliyunOssConfig.getBucket(), key); // 同名移动
        ObjectMetadata newObjectMetadata = new ObjectMetadata();
        // 设置文件存储类型。
        newObjectMetadata.setHeader("x-oss-storage-class", StorageClass.Archive);
        // The new metadata is sent with the copy, so the storage-class header set just above is
        // applied to the rewritten object.
        copyObjectRequest.setNewObjectMetadata(newObjectMetadata);

        return oss.asyncCopyObject(copyObjectRequest, new OSSCompletedCallback<CopyObjectRequest, CopyObjectResult>() {

            @Override
            public void onSuccess(CopyObjectRequest request, CopyObjectResult result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(CopyObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onHandleFailure(context, name, request, clientException, serviceException, ossHandleCallback);
            }
        });
    }

    /**
     * Overwrites the persisted token for this name with an empty string first, before looking at
     * memory, so the stored copy is cleared even if getToken never ran in this process. In memory,
     * a null or empty name clears every cached token, while a non-empty name removes only that
     * entry.
     */
    public static synchronized void clearToken(Context context, String name){
        SharedObsUtils.setToken(context, "aliyun", "", name);
        if (mapTokens == null) {
            return;
        }
        if (!TextUtils.isEmpty(name)) {
            if (mapTokens.containsKey(name)) {
                mapTokens.remove(name);
            }
        }
        else {
            mapTokens.clear();
        }
    }

    /**
     * A null or empty name drops every cached client; otherwise only the one for name. The next
     * getOss for a dropped name builds a new client from the config it receives.
     */
    public static synchronized void clearOss(String name){
        if(mapOsses == null){
            return ;
        }
        if(!TextUtils.isEmpty(name)){
            if(mapOsses.containsKey(name)){
                mapOsses.remove(name);
            }
        }
        else {
            mapOsses.clear();
        }
    }

    /**
     * Returns the client cached under name or builds one from the bean's STS key id, secret,
     * security token and endpoint. The cache is keyed by name alone, so passing a bean with new
     * credentials under an existing name reuses the old client until clearOss is called.
     */
    private static synchronized OSS getOss(Context context, String name, AliOssStsTokenBean aliyunOssConfig){
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null){
            return null;
        }
        if(mapOsses == null){
            mapOsses = new HashMap<>();
        }
        if(mapOsses.containsKey(name)) {
            // A null left under the name is removed so that a new client is built and stored in
            // its place.
            if(mapOsses.get(name) != null){
                return mapOsses.get(name);
            }
            else {
                mapOsses.remove(name);
            }
        }
        // STS临时凭证
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(aliyunOssConfig.getAccessKeyId(), aliyunOssConfig.getAccessKeySecret(), aliyunOssConfig.getSecurityToken());
        ClientConfiguration conf =  getClientConfiguration();
        final OSS oss = new OSSClient(context, aliyunOssConfig.getEndpoint(), credentialProvider, conf);
        mapOsses.put(name, oss);
        return oss;
    }

    /**
     * Looks in memory first, then decrypts the stored string with NativeUtils.aesDecrypt and
     * parses it with Gson. needExpireRefresh must be non-null because it is unboxed. When it is
     * true, the token is checked for expiry and the result, possibly null, is cached; when it is
     * false, a token loaded from storage is returned without being cached.
     */
    public static synchronized AliOssStsTokenBean getToken(Context context, String name, Boolean needExpireRefresh) {
        if(context == null || TextUtils.isEmpty(name)){
            return null;
        }
        if(mapTokens == null){
            mapTokens = new HashMap<>();
        }
        AliOssStsTokenBean aliyunOssConfig = null;
        if(mapTokens.containsKey(name)) {
            aliyunOssConfig = mapTokens.get(name);
        }
        if(aliyunOssConfig == null){
            // An empty stored value returns null at once. A non-empty value that decrypts to
            // nothing leaves aliyunOssConfig null, which falls through and is returned.
            String encrypted = SharedObsUtils.getToken(context, "aliyun", name);
            if(!TextUtils.isEmpty(encrypted)){
                String json = NativeUtils.aesDecrypt(encrypted);
                if(!TextUtils.isEmpty(json)){
                    aliyunOssConfig = new Gson().fromJson(json, AliOssStsTokenBean.class);
                }
            }
            else {
                return null;
            }
        }
        if(aliyunOssConfig != null && needExpireRefresh){
            //判断token过期
            if((aliyunOssConfig.getExpiration() - (System.currentTimeMillis() / 1000)) < 60){ //小于1分钟，判为过期
                // The client built from the expiring credentials is dropped too, so the next
                // getOss call will not reuse it.
                clearOss(name);
                aliyunOssConfig = null; //置空
            }
            // A null is stored when the token has expired, so the next call finds null in the map
            // and falls back to storage again.
            mapTokens.put(name, aliyunOssConfig);
        }
        return aliyunOssConfig;
    }

    /**
     * 异步下载文件
     * @param context
     * @param name 配置名称
     * @param aliyunOssConfig 阿里云oss配置
     * @param filePath 文件路径
     * @param range 范围
     * @param ossHandleCallback 回调
     * @return
     */
    public static OSSAsyncTask down(Context context, String name, final AliOssStsTokenBean aliyunOssConfig, final String filePath, Range range, final OssHandleCallback ossHandleCallback) {
        // Asynchronous GET with a progress listener that forwards bytes so far and total size to
        // the callback. A null range downloads the whole object.
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // 获取文件。
        OSS oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }
        final GetObjectRequest get = new GetObjectRequest(aliyunOssConfig.getBucket(), filePath);
        // 设置数据传输进度监听器，获取当前数据传输进度
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest getObjectRequest, long currentSize, long totalSize) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onProgress(getObjectRequest, currentSize, totalSize);
                }
            }
        });
        if(range != null){
            get.setRange(range); //设置范围，注意：范围取值不能超出文件本身的范围
        }
        return oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onHandleFailure(context, name, request, clientException, serviceException, ossHandleCallback);
            }
        });
    }

    /**
     * Whole-object asynchronous download; it passes a null range.
     */
    public static OSSAsyncTask down(Context context, String name, AliOssStsTokenBean aliyunOssConfig, String filePath, final OssHandleCallback ossHandleCallback){
        return down(context, name, aliyunOssConfig, filePath, null, ossHandleCallback);
    }

    public static OSSAsyncTask downRange(Context context, String name, AliOssStsTokenBean aliyunOssConfig, String filePath, long start, long end, final OssHandleCallback ossHandleCallback) {
        // Accepts start >= 0 and end >= -1; -1 is the SDK's open-ended value, meaning read to the
        // end of the object. Example: start 0, end 99 requests the first 100 bytes, because both
        // bounds are inclusive.
        if(start < 0 || end < -1){
            return null;
        }
        return down(context, name, aliyunOssConfig, filePath, new Range(start, end), ossHandleCallback);
    }

    /**
     * 同步下载文件，注意：不能在主线程中调用，否则会异常
     * @param context
     * @param name 配置名称
     * @param aliyunOssConfig 阿里云oss配置
     * @param filePath 文件路径
     * @param range 范围
     * @return InputStream
     */
    public static InputStream down(Context context, String name, final AliOssStsTokenBean aliyunOssConfig, final String filePath, Range range) {
        // Synchronous GET on the calling thread. It returns the object's content stream, which the
        // caller then owns and must close, or null on bad arguments or failure. Failures go
        // through onHandleFailure with no callback, so their only effect is a possible cache clear
        // and token refresh.
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(filePath)){
            return null;
        }
        OSS oss = getOss(context, name, aliyunOssConfig);
        if(oss == null) {
            return null;
        }
        GetObjectRequest getObjectRequest = new GetObjectRequest(aliyunOssConfig.getBucket(), filePath);
        if(range != null){
            getObjectRequest.setRange(range); //设置范围，注意：范围取值不能超出文件本身的范围
        }
        try {
            GetObjectResult  getObjectResult = oss.getObject(getObjectRequest);
            if (getObjectResult != null) {
                InputStream inputStream = getObjectResult.getObjectContent();
                if(inputStream != null){
                    return inputStream;
                }
            }
        } catch (ClientException clientException) {
        	onHandleFailure(context, name, getObjectRequest, clientException, null, null);
        } catch (ServiceException serviceException) {
        	onHandleFailure(context, name, getObjectRequest, null, serviceException, null);
        }
        return null;
    }

    public static InputStream down(Context context, String name, AliOssStsTokenBean aliyunOssConfig, String filePath){
        // The cast is needed because a bare null would match both this overload and the
        // five-argument one whose last parameter is the callback.
        return down(context, name, aliyunOssConfig, filePath, (Range) null);
    }

    /**
     * Same bounds check as the asynchronous downRange, but returns the stream directly instead of
     * a task.
     */
    public static InputStream downRange(Context context, String name, AliOssStsTokenBean aliyunOssConfig, String filePath, long start, long end) {
        if(start < 0 || end < -1){
            return null;
        }
        return down(context, name, aliyunOssConfig, filePath, new Range(start, end));
    }

    /**
     * 异步上传文件
     * @param context
     * @param name 配置名称
     * @param aliyunOssConfig 阿里云oss配置
     * @param filePath 文件路径
     * @param contents 内容，支持字符串及字节数组
     * @param ossHandleCallback 回调
     * @return
     */
    public static OSSAsyncTask upload(Context context, String name, AliOssStsTokenBean aliyunOssConfig, String filePath, Object contents, final OssHandleCallback ossHandleCallback) {
        // Asynchronous PUT. contents must be a String or a byte array; any other type returns null
        // without calling the callback.
        if(context == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(filePath) || aliyunOssConfig == null || contents == null){
            return null;
        }
        // 上传到OSS。
        OSS oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }
        PutObjectRequest put = null;
        // A String goes to the SDK constructor that takes a local file path, so it is read as the
        // path of a file to upload; a missing file surfaces as code 404 from onHandleFailure.
        if(contents instanceof String){
          put = new PutObjectRequest(aliyunOssConfig.getBucket(), filePath, (String)contents);
        }
        else if(contents instanceof byte[]){
            // A byte array is uploaded as the object's body.
            put = new PutObjectRequest(aliyunOssConfig.getBucket(), filePath, (byte[])contents);
        }
        if(put == null){
            return null;
        }
        // 设置上传进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onProgress(putObjectRequest, currentSize, totalSize);
                }
            }
        });
        // The returned task can be used to cancel the upload or wait for it; outcomes reach the
        // callback.
        return oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onHandleFailure(context, name, request, clientException, serviceException, ossHandleCallback);
            }
        });
    }

    /**
     * 追加方式上传文件
     * @param context
     * @param name 配置名称
     * @param aliyunOssConfig 阿里云oss配置
     * @param filePath 文件路径
     * @param contents 内容，支持字符串及字节数组
     * @param position 位置
     * @param ossHandleCallback 回调
     * @return
     */
    public static OSSAsyncTask appendUpload(final Context context, final String name, AliOssStsTokenBean aliyunOssConfig, String filePath, Object contents, long position, final OssHandleCallback ossHandleCallback) {
        // Appends to an object. contents follows the same String or byte-array rule as upload, and
        // position must not be negative.
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(filePath) || contents == null || position < 0){
            return null;
        }
        // 上传到OSS。
        OSS oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }
        AppendObjectRequest append = null;
        if(contents instanceof String){
            append = new AppendObjectRequest(aliyunOssConfig.getBucket(), filePath, (String)contents);
        }
        else if(contents instanceof byte[]){
            append = new AppendObjectRequest(aliyunOssConfig.getBucket(), filePath, (byte[])contents);
        }
        if(append == null){
            return null;
        }
        ObjectMetadata objectMetadata = new ObjectMetadata();
        // Every append is sent with a fixed content type of text/plain, whatever the contents.
        objectMetadata.setContentType("text/plain");
        append.setMetadata(objectMetadata);
        // 指定追加写的开始位置(单位：byte)。首次追加写指定为0，此后每次追加写指定为上次追加写后的文件长度
        append.setPosition(position);
        // 设置数据传输进度监听器，获取当前数据传输进度
        append.setProgressCallback(new OSSProgressCallback<AppendObjectRequest>() {
            @Override
            public void onProgress(AppendObjectRequest request, long currentSize, long totalSize) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onProgress(request, currentSize, totalSize);
                }

            }
        });
        // If position does not equal the object's current length, the service rejects it with 409
        // and onHandleFailure reports 509.
        return oss.asyncAppendObject(append, new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {
            @Override
            public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(AppendObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onHandleFailure(context, name, request, clientException, serviceException, ossHandleCallback);
            }
        });
    }

    /**
     * 获取临时访问链接
     * @param context
     * @param name 配置名称
     * @param aliyunOssConfig 阿里云oss配置
     * @param filePath 文件路径
     * @return
     */
    public static String getTempUrl(Context context, String name, AliOssStsTokenBean aliyunOssConfig, String filePath){
        // An empty options string means no processing parameter is set on the URL.
        return getTempUrl(context, name, aliyunOssConfig, filePath, "");
    }

    /**
     * 获取临时访问链接
     * @param context
     * @param name 配置名称
     * @param aliyunOssConfig 阿里云oss配置
     * @param filePath 文件路径
     * @param options 处理参数（x-oss-process），为空则不设置
     * @return
     */
    public static String getTempUrl(Context context, String name, AliOssStsTokenBean aliyunOssConfig, String filePath, String options) {
        // Builds a signed GET URL synchronously. It returns null on invalid arguments and an empty
        // string if signing throws a ClientException.
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // 获取文件。
        OSS oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }
        String url = "";
        try {
            GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(aliyunOssConfig.getBucket(), filePath);
            // 设置过期时间。
            request.setExpiration(aliyunOssConfig.getTempExpireIn());
            // 设置请求类型。
            request.setMethod(HttpMethod.GET);
            // 设置处理参数
            if(!TextUtils.isEmpty(options)){
                request.setProcess(options);
            }
            // 生成URL。
            url = oss.presignConstrainedObjectURL(request);
            String ossUrl = aliyunOssConfig.getBucket() + "." + aliyunOssConfig.getEndpoint().replace("https://", "").replace("http://", ""); //bucket.endpoint（去掉协议）
            if(url.indexOf(ossUrl) > -1){
                // If the host is not found in the signed URL, it is returned unchanged.
                url = url.replace(url.substring(0, url.indexOf(ossUrl) + ossUrl.length() + 1), aliyunOssConfig.getBaseUrl()); //+1是要连同其后的/一起替换
            }
        } catch (ClientException clientException) { // 请求异常。
            clientException.printStackTrace();
        }
        return url;
    }

    /**
     * Fetches a fresh token on a new thread so the failure path never blocks. With no configured
     * URL it calls TokenUtils.getToken with the provider name and config name; otherwise it calls
     * the configured URL with the shared params and headers. The JSON result, which may be null,
     * is handed to onTokenRefresh.
     */
    private static void refreshToken(final Context context, final String name, final OssHandleCallback ossHandleCallback){
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        if(ObsConfigHolder.config == null || TextUtils.isEmpty(ObsConfigHolder.config.getUrl())){
                            json = TokenUtils.getToken(context, "aliyun", name, 0, 1);
                        }
                        else {
                            if(ObsConfigHolder.config.getParams() == null){
                                // The map is created on first use and kept on the shared config,
                                // so later calls reuse the same instance.
                                ObsConfigHolder.config.setParams(new HashMap<>());
                            }
                            // This puts "refresh" = "1" into the shared parameter map and takes it
                            // out after the request, so later requests that use the same map do not
                            // carry it.
                            ObsConfigHolder.config.getParams().put("refresh", "1");
                            json = TokenUtils.getToken(context, ObsConfigHolder.config.getUrl(), "aliyun", ObsConfigHolder.config.getParams(), ObsConfigHolder.config.getHeaders());
                            ObsConfigHolder.config.getParams().remove("refresh");
                        }
                        if(ossHandleCallback != null){
                            // This runs on the worker thread started above, so any UI work in
                            // onTokenRefresh must be posted to the main thread.
                            ossHandleCallback.onTokenRefresh(json);
                        }
                    }
                }
        ).start();
    }
}
