package cc.norsavio.obslib.api;

import cc.norsavio.obslib.bean.BaiduDeleteResultBean;
import cc.norsavio.obslib.bean.BaiduFetchResultBean;
import cc.norsavio.obslib.bean.ModerationImageBean;
import cc.norsavio.obslib.bean.ModerationImageReslutBean;
import cc.norsavio.obslib.bean.ModerationTextBean;
import cc.norsavio.obslib.bean.ModerationTextReslutBean;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ObsAskService {

    /**
     * brief 获取obs token
     * @param platform 平台
     * @param project 项目
     * @param headers 请求头
     *
     * @return {{
     *     "code":"000000",
     *     "data":{
     *         "access_key":"<ACCESS_KEY>",
     *         "secret_key":"<SECRET_KEY>",
     *         "bucket_name":"<BUCKET_NAME>",
     *         "expire_time_stamp":"2022-02-26-20-42-25",
     *         "path":"ad"
     *     },
     *     "message":"success"
     * }}
     */
    @GET("config/v1/obs/{platform}/{project}/tokens")
    Call<String> getToken(@Path("platform") String platform,
                          @Path("project") String project,
                          @HeaderMap Map<String,String> headers,
                          @QueryMap Map<String,String> markTime);

    /**
     * brief 获取cos token
     * @param baseUrl 基础url
     * @param headers 请求头
     *
     * @return {{
     *     "code":"000000",
     *     "data":{
     *         "secret_id":"<SECRET_ID>",
     *         "secret_key":"<SECRET_KEY>",
     *         "expire_time_stamp":"2022-02-27-03-29-24",
     *         "region":"ap-hongkong",
     *         "bucket_name":"<BUCKET_NAME>",
     *         "path":"ad"
     *     },
     *     "message":"success"
     * }}
     */
    @GET
    Call<String> getToken(@Url String baseUrl,
                          @HeaderMap Map<String,String> headers,
                          @QueryMap Map<String,String> markTime);


    /**
     * brief 获取文件
     * @param s 文件地址
     * @param headers 请求头
     */
    @GET
    Call<String> getFile(@Url String s,
                         @HeaderMap Map<String,String> headers);

    /**
     * brief 图片审核
     * @param project_id 项目id
     * @param headers 请求头
     * @param body 图片信息
     *
     * @return reslut
     *
     * @see ModerationImageReslutBean
     */
    @POST("v3/{project_id}/moderation/image")
    Call<ModerationImageReslutBean> moderationImage(@Path("project_id") String project_id,
                                                    @HeaderMap Map<String,String> headers,
                                                    @Body ModerationImageBean body);

    /**
     * brief 文本内容审核
     * @param project_id 项目id
     * @param headers 请求头
     * @param body 文本信息
     *
     * @return ModerationTextReslutBean
     *
     * @see ModerationTextReslutBean
     */
    @POST("v3/{project_id}/moderation/text")
    Call<ModerationTextReslutBean> moderationText(@Path("project_id") String project_id,
                                                  @HeaderMap Map<String,String> headers,
                                                  @Body ModerationTextBean body);

    /**
     * brief 获取文本审核结果
     * @param objectKey 文本
     * @param headers 请求头
     * @param queryMap 请求参数
     *
     * @return BaiduFetchResultBean
     *
     * @see BaiduFetchResultBean
     */
    @POST("{objectKey}")
    Call<BaiduFetchResultBean> baiduFetch(@Path("objectKey") String objectKey,
                                          @HeaderMap Map<String,String> headers,
                                          @QueryMap Map<String,String> queryMap);

    /**
     * brief 删除文本审核任务
     * @param headers 请求头
     * @param queryMap 请求参数
     * @param bodyMap 请求数据
     *
     * @return BaiduDeleteResultBean
     *
     * @see BaiduDeleteResultBean
     */
    @POST("/")
    Call<BaiduDeleteResultBean> baiduDelete(@HeaderMap Map<String,String> headers,
                                            @QueryMap Map<String,String> queryMap,
                                            @Body Map<String, List> bodyMap);
}
