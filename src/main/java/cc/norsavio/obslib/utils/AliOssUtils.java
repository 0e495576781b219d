package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;

import callback.OssHandleCallback;

import cc.norsavio.obslib.bean.AliOssStsTokenBean;

import com.google.gson.Gson;

import config.ObsConfigHolder;

import d2.a_2;
import d2.b_2;
import d2.c_2;
import d2.d_2;
import d2.f_2;

import g2.g_2;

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

import k2.e_2;
import k2.h_2;
import k2.i_2;
import k2.j_2;
import k2.k_2;
import k2.l_2;
import k2.n_2;
import k2.o_2;
import k2.p_2;
import k2.q_2;
import k2.r_2;
import k2.s_2;
import k2.t_2;

import org.json.JSONObject;

public class AliOssUtils {

    public static final int OK_CODE = 0;

    private static List<String> expireds = new ArrayList<String>();
    private static Map<String, c_2> mapOsses;
    private static Map<String, AliOssStsTokenBean> mapTokens;
    private static a_2 conf;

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
     * Central failure mapping shared by every request; the callback may be null, in which case the
     * cache and token side effects still run but nobody is told the code.
     */
    private static void onHandleFailure(final Context context, final String name, l_2 ossRequest, b_2 clientException, f_2 serviceException, final OssHandleCallback ossHandleCallback){
        // Result codes passed to the callback: 400 generic, 403 network, 404 local file missing,
        // 405 local I/O, 500 credentials rejected and a refresh started, 503 bucket missing, 504
        // object missing, 509 append position mismatch.
        int code = 400;
        if(clientException != null){
            code = 400;
            // The cause is checked from most to least specific: FileNotFoundException and the
            // network exceptions are all IOException subclasses, so testing IOException first
            // would hide them behind 405.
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
            clientException.printStackTrace();
        }
        // When both exceptions are present, service codes overwrite the client code, and the
        // callback receives the service exception.
        if(serviceException != null){
            int httpCode = serviceException.f();
            String errorCode = serviceException.b(); //如：accessdenied
            String ecCode = serviceException.a(); //如：0002-00000902
            // Only a 403 can trigger a token refresh; every other status keeps the code chosen
            // below or the default 400.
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
                        // A rejected credential makes the cached client and stored token unusable,
                        // so both are dropped before the refresh so the next getOss call builds a
                        // new client from fresh credentials.
                        clearOss(name);
                        clearToken(context, name);
                        refreshToken(context, name, ossHandleCallback);
                        code = 500;
                    }
                }
                // Only reached when the error-code check above did not already trigger a refresh;
                // code 500 marks that a refresh is under way so it is not started twice for one
                // failure.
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
                    if(errorCode.equals("NoSuchKey")){
                        code = 504; //文件不存在
                    }
                    else if(errorCode.equals("NoSuchBucket")){
                        code = 503; //存储空间不存在
                    }
                }
                // The numeric service code is checked after the error name, so when both are
                // present and disagree, the numeric code wins.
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
                    code = 509; //追加文件内容的位置，不等于文件的长度
                }
                // The numeric code is only consulted when the error name did not already yield
                // 509.
                if(!TextUtils.isEmpty(ecCode) && code != 509){
                    if(ecCode.equals("0026-00000016")){
                        code = 509; //追加文件内容的位置，不等于文件的长度
                    }
                }
            }
        }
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
    public static j2.f_2 getFileInfo(final Context context, final String name, final AliOssStsTokenBean aliyunOssConfig,
                                     String filePath, final OssHandleCallback ossHandleCallback) {
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(filePath)){
            return null;
        }
        c_2 oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }
        j_2 getObjectMetadataRequest = new j_2(aliyunOssConfig.getBucket(), filePath);
        return oss.a(getObjectMetadataRequest, new e2.a_2<j_2, k_2>() {
            @Override
            public void onSuccess(j_2 request, k_2 result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(j_2 request, b_2 clientException, f_2 serviceException) {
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
        // Invalid arguments give false, unlike a missing client which gives null.
        if(context == null || TextUtils.isEmpty(name) || config == null || TextUtils.isEmpty(key)){
            return false;
        }

        c_2 oss = getOss(context, name, config);
        if (oss == null) {
            // A null client yields null rather than false, so callers of this Boolean must handle
            // three results: true, false and null.
            return null;
        }

        // A failed check reports false as well as going through onHandleFailure, so false alone
        // does not prove the object is absent.
        boolean exist = false;
        try {
            exist = oss.j(config.getBucket(), key);
        } catch (b_2 clientException) {
            onHandleFailure(context, name, null, clientException, null, callback);
        } catch (f_2 serviceException) {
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
    public static j2.f_2 deletes(final Context context, final String name, final AliOssStsTokenBean aliyunOssConfig,
                                 List<String> filePaths, final OssHandleCallback ossHandleCallback) {
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || filePaths == null || filePaths.size() == 0){
            return null;
        }
        c_2 oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }
        e_2 deleteMultipleObjectRequest = new e_2 (aliyunOssConfig.getBucket(), filePaths, true);
        return oss.f(deleteMultipleObjectRequest, new e2.a_2<e_2, k2.f_2>() {
            @Override
            public void onSuccess(e_2 request, k2.f_2 result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(e_2 request, b_2 clientException, f_2 serviceException) {
                onHandleFailure(context, name, request, clientException, serviceException, ossHandleCallback);
            }
        });
    }

    public static j2.f_2 restoreImgArchive(final Context context, final String name, final AliOssStsTokenBean aliyunOssConfig,
                                           String key, final OssHandleCallback ossHandleCallback) {
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(key)){
            return null;
        }

        c_2 oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }

        r_2 restoreRequest = new r_2();
        restoreRequest.f(aliyunOssConfig.getBucket());
        restoreRequest.g(key);
        j2.f_2<s_2> restoreTask = oss.c(restoreRequest, new e2.a_2<r_2, s_2>() {
            @Override
            public void onSuccess(r_2 request, s_2 result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(r_2 request, b_2 clientException, f_2 serviceException) {
                onHandleFailure(context, name, request, clientException, serviceException, ossHandleCallback);
            }
        });
        // Unlike the other asynchronous calls, this one blocks on the returned task before handing
        // it back, so the caller's thread waits for the restore request.
        restoreTask.b();
        return restoreTask;
    }

    /**
     * 获取客户端配置（只创建一次）
     * @return
     */
    private static a_2 getClientConfiguration() {
        // The configuration is built once and shared by every cached client; changing it later
        // affects clients created afterwards as well, since they hold the same instance.
        if(conf != null){
            return conf;
        }
        conf = new a_2();
        // Both timeouts are set in milliseconds: 15 * 1000 = 15000 ms, fifteen seconds each.
        conf.r(15 * 1000);
        conf.u(15 * 1000);
        conf.s(10);
        conf.t(2);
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
    public static j2.f_2 transformImgArchive(final Context context, final String name, final AliOssStsTokenBean aliyunOssConfig,
                                             String key, final OssHandleCallback ossHandleCallback) {
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(key)){
            return null;
        }

        c_2 oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }

        // Source and target are the same bucket and key, so the copy rewrites the object in place
        // with the new storage class.
        k2.c_2 copyObjectRequest = new k2.c_2(
                aliyunOssConfig.getBucket(), key,
                aliyunOssConfig.getBucket(), key); // 同名移动
        n_2 newObjectMetadata = new n_2();
        // 设置文件存储类型。
        newObjectMetadata.o("x-oss-storage-class", t_2.Archive);
        copyObjectRequest.p(newObjectMetadata);

        return oss.b(copyObjectRequest, new e2.a_2<k2.c_2, k2.d_2>() {

            @Override
            public void onSuccess(k2.c_2 request, k2.d_2 result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(k2.c_2 request, b_2 clientException, f_2 serviceException) {
                onHandleFailure(context, name, request, clientException, serviceException, ossHandleCallback);
            }
        });
    }

    public static void clearToken(Context context, String name){
        // The persisted token is overwritten with an empty string before the in-memory map is
        // touched, so it is cleared even when the map was never created.
        SharedObsUtils.setToken(context, "aliyun", "", name);
        if (mapTokens == null) {
            return;
        }
        // An empty name clears tokens for all names in memory, not just one.
        if (!TextUtils.isEmpty(name)) {
            if (mapTokens.containsKey(name)) {
                mapTokens.remove(name);
            }
        }
        else {
            mapTokens.clear();
        }
    }

    public static void clearOss(String name){
        if(mapOsses == null){
            return ;
        }
        // An empty name drops every cached client.
        if(!TextUtils.isEmpty(name)){
            if(mapOsses.containsKey(name)){
                mapOsses.remove(name);
            }
        }
        else {
            mapOsses.clear();
        }
    }

    private static c_2 getOss(Context context, String name, AliOssStsTokenBean aliyunOssConfig){
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null){
            return null;
        }
        if(mapOsses == null){
            mapOsses = new HashMap<>();
        }
        // A stored null entry is removed and replaced, so a name never maps to null after this
        // call.
        if(mapOsses.containsKey(name)) {
            if(mapOsses.get(name) != null){
                return mapOsses.get(name);
            }
            else {
                mapOsses.remove(name);
            }
        }
        // STS临时凭证
        g_2 credentialProvider = new g_2(aliyunOssConfig.getAccessKeyId(), aliyunOssConfig.getAccessKeySecret(), aliyunOssConfig.getSecurityToken());
        a_2 conf =  getClientConfiguration();
        // The client is cached per name with the credentials it was first built with; a newer
        // token passed later is ignored until clearOss removes this entry.
        final c_2 oss = new d_2(context, aliyunOssConfig.getEndpoint(), credentialProvider, conf);
        mapOsses.put(name, oss);
        return oss;
    }

    public static AliOssStsTokenBean getToken(Context context, String name, Boolean needExpireRefresh) {
        if(context == null || TextUtils.isEmpty(name)){
            return null;
        }
        if(mapTokens == null){
            mapTokens = new HashMap<>();
        }
        AliOssStsTokenBean aliyunOssConfig = null;
        // The memory cache is tried first; only on a miss is the persisted, encrypted copy read,
        // decrypted and parsed.
        if(mapTokens.containsKey(name)) {
            aliyunOssConfig = mapTokens.get(name);
        }
        if(aliyunOssConfig == null){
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
        // The token is written back to the memory cache only when an expiry check is requested; a
        // token loaded without the check is returned but not cached.
        if(aliyunOssConfig != null && needExpireRefresh){
            //判断token过期
            if((aliyunOssConfig.getExpiration() - (System.currentTimeMillis() / 1000)) < 60){ //小于1分钟，判为过期
                clearOss(name);
                // The cleared value is still stored, so the memory cache holds null for this name
                // until a new token is saved.
                aliyunOssConfig = null; //置空
            }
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
    public static j2.f_2 down(Context context, String name, final AliOssStsTokenBean aliyunOssConfig, final String filePath, q_2 range, final OssHandleCallback ossHandleCallback) {
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // 获取文件。
        c_2 oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }
        final h_2 get = new h_2(aliyunOssConfig.getBucket(), filePath);
        // 设置数据传输进度监听器，获取当前数据传输进度
        get.l(new e2.b_2<h_2>() {
            @Override
            public void onProgress(h_2 getObjectRequest, long currentSize, long totalSize) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onProgress(getObjectRequest, currentSize, totalSize);
                }
            }
        });
        if(range != null){
            get.m(range); //设置范围，注意：范围取值不能超出文件本身的范围
        }
        return oss.e(get, new e2.a_2<h_2, i_2>() {
            @Override
            public void onSuccess(h_2 request, i_2 result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(h_2 request, b_2 clientException, f_2 serviceException) {
                onHandleFailure(context, name, request, clientException, serviceException, ossHandleCallback);
            }
        });
    }

    public static j2.f_2 down(Context context, String name, AliOssStsTokenBean aliyunOssConfig, String filePath, final OssHandleCallback ossHandleCallback){
        return down(context, name, aliyunOssConfig, filePath, null, ossHandleCallback);
    }

    public static j2.f_2 downRange(Context context, String name, AliOssStsTokenBean aliyunOssConfig, String filePath, long start, long end, final OssHandleCallback ossHandleCallback) {
        // end may be -1 while start must be at least 0; any lower end value is rejected before a
        // range is built.
        if(start < 0 || end < -1){
            return null;
        }
        return down(context, name, aliyunOssConfig, filePath, new q_2(start, end), ossHandleCallback);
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
    public static InputStream down(Context context, String name, final AliOssStsTokenBean aliyunOssConfig, final String filePath, q_2 range) {
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(filePath)){
            return null;
        }
        c_2 oss = getOss(context, name, aliyunOssConfig);
        if(oss == null) {
            return null;
        }
        h_2 getObjectRequest = new h_2(aliyunOssConfig.getBucket(), filePath);
        if(range != null){
            getObjectRequest.m(range); //设置范围，注意：范围取值不能超出文件本身的范围
        }
        // The synchronous variant passes a null callback to onHandleFailure: a rejected token
        // still clears caches and starts a refresh, but the caller only sees null.
        try {
            i_2  getObjectResult = oss.d(getObjectRequest);
            if (getObjectResult != null) {
                InputStream inputStream = getObjectResult.j();
                if(inputStream != null){
                    // The returned stream is handed to the caller open; reading and closing it are
                    // the caller's job.
                    return inputStream;
                }
            }
        } catch (b_2 clientException) {
        	onHandleFailure(context, name, getObjectRequest, clientException, null, null);
        } catch (f_2 serviceException) {
        	onHandleFailure(context, name, getObjectRequest, null, serviceException, null);
        }
        return null;
    }

    public static InputStream down(Context context, String name, AliOssStsTokenBean aliyunOssConfig, String filePath){
        return down(context, name, aliyunOssConfig, filePath, (q_2) null);
    }

    public static InputStream downRange(Context context, String name, AliOssStsTokenBean aliyunOssConfig, String filePath, long start, long end) {
        if(start < 0 || end < -1){
            return null;
        }
        return down(context, name, aliyunOssConfig, filePath, new q_2(start, end));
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
    public static j2.f_2 upload(Context context, String name, AliOssStsTokenBean aliyunOssConfig, String filePath, Object contents, final OssHandleCallback ossHandleCallback) {
        if(context == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(filePath) || aliyunOssConfig == null || contents == null){
            return null;
        }
        // 上传到OSS。
        c_2 oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }
        o_2 put = null;
        // Only String and byte[] are accepted; any other content type returns null without sending
        // a request.
        if(contents instanceof String){
          put = new o_2(aliyunOssConfig.getBucket(), filePath, (String)contents);
        }
        else if(contents instanceof byte[]){
            put = new o_2(aliyunOssConfig.getBucket(), filePath, (byte[])contents);
        }
        if(put == null){
            return null;
        }
        // 设置上传进度回调
        put.q(new e2.b_2<o_2>() {
            @Override
            public void onProgress(o_2 putObjectRequest, long currentSize, long totalSize) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onProgress(putObjectRequest, currentSize, totalSize);
                }
            }
        });
        return oss.h(put, new e2.a_2<o_2, p_2>() {
            @Override
            public void onSuccess(o_2 request, p_2 result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(o_2 request, b_2 clientException, f_2 serviceException) {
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
    public static j2.f_2 appendUpload(final Context context, final String name, AliOssStsTokenBean aliyunOssConfig, String filePath, Object contents, long position, final OssHandleCallback ossHandleCallback) {
        // A negative position is rejected before the client is fetched.
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(filePath) || contents == null || position < 0){
            return null;
        }
        // 上传到OSS。
        c_2 oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }
        k2.a_2 append = null;
        // Only String and byte[] are accepted here as well, and any other type returns null.
        if(contents instanceof String){
            append = new k2.a_2(aliyunOssConfig.getBucket(), filePath, (String)contents);
        }
        else if(contents instanceof byte[]){
            append = new k2.a_2(aliyunOssConfig.getBucket(), filePath, (byte[])contents);
        }
        if(append == null){
            return null;
        }
        n_2 objectMetadata = new n_2();
        objectMetadata.n("text/plain");
        append.n(objectMetadata);
        // 指定追加写的开始位置(单位：byte)。首次追加写指定为0，此后每次追加写指定为上次追加写后的文件长度
        append.p(position);
        // 设置数据传输进度监听器，获取当前数据传输进度
        append.q(new e2.b_2<k2.a_2>() {
            @Override
            public void onProgress(k2.a_2 request, long currentSize, long totalSize) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onProgress(request, currentSize, totalSize);
                }

            }
        });
        return oss.g(append, new e2.a_2<k2.a_2, k2.b_2>() {
            @Override
            public void onSuccess(k2.a_2 request, k2.b_2 result) {
                if(ossHandleCallback != null){
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(k2.a_2 request, b_2 clientException, f_2 serviceException) {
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
        // An empty options string means no processing parameter is set on the request.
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
        if(context == null || TextUtils.isEmpty(name) || aliyunOssConfig == null || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // 获取文件。
        c_2 oss = getOss(context, name, aliyunOssConfig);
        if(oss == null){
            return null;
        }
        String url = "";
        try {
            k2.g_2 request = new k2.g_2(aliyunOssConfig.getBucket(), filePath);
            // 设置过期时间。
            request.j(aliyunOssConfig.getTempExpireIn());
            // 设置请求类型。
            request.k(f2.a_2.GET);
            // 设置处理参数
            if(!TextUtils.isEmpty(options)){
                request.l(options);
            }
            // 生成URL。
            url = oss.i(request);
            String ossUrl = aliyunOssConfig.getBucket() + "." + aliyunOssConfig.getEndpoint().replace("https://", "").replace("http://", ""); //bucket.endpoint（去掉协议）
            if(url.indexOf(ossUrl) > -1){
                // Everything up to and including the slash after that host is replaced by the base
                // URL, so the base URL must end in a form that accepts a path directly after it.
                url = url.replace(url.substring(0, url.indexOf(ossUrl) + ossUrl.length() + 1), aliyunOssConfig.getBaseUrl()); //+1是要连同其后的/一起替换
            }
        } catch (b_2 clientException) { // 请求异常。
            // On a client error the method returns an empty string rather than null, while bad
            // arguments or a missing client return null.
            clientException.printStackTrace();
        }
        return url;
    }

    private static void refreshToken(final Context context, final String name, final OssHandleCallback ossHandleCallback){
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The refresh runs on its own thread, so onTokenRefresh is called off the
                        // caller's thread and after onFailure has already reported 500.
                        JSONObject json = null;
                        if(ObsConfigHolder.config == null || TextUtils.isEmpty(ObsConfigHolder.config.getUrl())){
                            json = TokenUtils.getToken(context, "aliyun", name, 0, 1);
                        }
                        else {
                            if(ObsConfigHolder.config.getParams() == null){
                                ObsConfigHolder.config.setParams(new HashMap<>());
                            }
                            // This puts "refresh" = "1" into the shared parameter map and never
                            // takes it out, so later requests that use the same map also carry it.
                            ObsConfigHolder.config.getParams().put("refresh", "1");
                            json = TokenUtils.getToken(context, ObsConfigHolder.config.getUrl(), "aliyun", ObsConfigHolder.config.getParams(), ObsConfigHolder.config.getHeaders());
                        }
                        if(ossHandleCallback != null){
                            ossHandleCallback.onTokenRefresh(json);
                        }
                    }
                }
        ).start();
    }
}
