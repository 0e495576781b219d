/*
 * Retrofit declaration of the GET endpoints for token exchange, token refresh, file creation, file
 * and download links, and the upload request and commit steps. Every path is scoped by the project
 * segment and resolves against the base URL of the Retrofit instance that creates this interface;
 * each method returns a Call that does nothing until executed or enqueued.
 */
package cc.norsavio.kdoclib.api;

import cc.norsavio.kdoclib.bean.KdocCommitUploadBean;
import cc.norsavio.kdoclib.bean.KdocCreateFileBean;
import cc.norsavio.kdoclib.bean.KdocDownloadUrlBean;
import cc.norsavio.kdoclib.bean.KdocFileLinkBean;
import cc.norsavio.kdoclib.bean.KdocRefreshTokenBean;
import cc.norsavio.kdoclib.bean.KdocRequestUploadBean;
import cc.norsavio.kdoclib.bean.KdocTokenBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiKdocService {

    /**
     * When code is null, Retrofit leaves that query parameter out of the request rather than
     * sending an empty value.
     */
    @GET("conf/v1/kdoc/{project}/token")
    Call<KdocTokenBean> getToken(@Path("project") String project
            , @Query("code") String code
    );

    @GET("conf/v1/kdoc/{project}/refresh/token")
    Call<KdocRefreshTokenBean> refreshToken(@Path("project") String project
            , @Query("refresh_token") String refreshToken
    );

    /**
     * Each map entry becomes one query parameter; the keys are not fixed here, and Retrofit
     * rejects a null map, key or value when the call is built.
     */
    @GET("conf/v1/kdoc/{project}/file/create")
    Call<KdocCreateFileBean> createFile(@Path("project") String project
            , @QueryMap Map<String, String> options
    );

    @GET("conf/v1/kdoc/{project}/file/link")
    Call<KdocFileLinkBean> getFileLink(@Path("project") String project
            , @QueryMap Map<String, String> options
    );

    @GET("conf/v1/kdoc/{project}/file/download/url")
    Call<KdocDownloadUrlBean> getDownloadUrl(@Path("project") String project
            , @QueryMap Map<String, String> options
    );

    @GET("conf/v1/kdoc/{project}/file/upload/request")
    Call<KdocRequestUploadBean> requestUpload(@Path("project") String project
            , @QueryMap Map<String, String> options
    );

    @GET("conf/v1/kdoc/{project}/file/upload/commit")
    Call<KdocCommitUploadBean> commitUpload(@Path("project") String project
            , @QueryMap Map<String, String> options
    );

}
