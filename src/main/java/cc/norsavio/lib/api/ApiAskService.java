/*
 * Retrofit declaration of the app's HTTP endpoints, extending the base library's request
 * interface. BaseActivity.initRetrofit builds it against the stored base URL. Paths fall into
 * cloud/v1 calls for accounts, documents, folders and payment queries; api/v1 calls for templates,
 * banners, categories, VIP plans and orders; config/v1 for project info; and JSON resource files
 * addressed by id or key with a v query. Most calls pass parameters as a query map, and the verify
 * calls add a header map.
 */
package cc.norsavio.lib.api;

import cc.norsavio.baselib.api.BaseApiAskService;
import cc.norsavio.lib.bean.BannerListsBean;
import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.lib.bean.CommonBean;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DeleteDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.bean.DocListsBean;
import cc.norsavio.lib.bean.ExtractTextBean;
import cc.norsavio.lib.bean.FolderCreateBean;
import cc.norsavio.lib.bean.FolderDeleteBean;
import cc.norsavio.lib.bean.FolderListsBean;
import cc.norsavio.lib.bean.FolderUpdateBean;
import cc.norsavio.lib.bean.OrderCreateBean;
import cc.norsavio.lib.bean.OrderDetailsBean;
import cc.norsavio.lib.bean.OrderQueryBean;
import cc.norsavio.lib.bean.PayInfoBean;
import cc.norsavio.lib.bean.ProjectInfoBean;
import cc.norsavio.lib.bean.RecoverDocBean;
import cc.norsavio.lib.bean.SendCodeBean;
import cc.norsavio.lib.bean.TemplateDetailsBean;
import cc.norsavio.lib.bean.TemplateDownAddrBean;
import cc.norsavio.lib.bean.TemplateListsBean;
import cc.norsavio.lib.bean.TemplatePageDataBean;
import cc.norsavio.lib.bean.TemplatePageListsBean;
import cc.norsavio.lib.bean.TemplateThemeListsBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.bean.UserApplyDataBean;
import cc.norsavio.lib.bean.UserAuthCollectBean;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.bean.UserRecordBean;
import cc.norsavio.lib.bean.UserRewardBean;
import cc.norsavio.lib.bean.VipListsBean;
import cc.norsavio.lib.bean.VipTypesBean;
import cc.norsavio.lib.bean.WithdrawBean;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiAskService extends BaseApiAskService {
    /**
     * register, login, session and start share one shape: a query map for parameters and a header
     * map for extra headers, each returning UserLoginBean.
     */
    @GET("cloud/v1/verify/user/register")
    Call<UserLoginBean> register(@QueryMap Map<String, String> map, @HeaderMap Map<String, String> headers);

    @GET("cloud/v1/verify/user/login")
    Call<UserLoginBean> login(@QueryMap Map<String, String> map, @HeaderMap Map<String, String> headers);

    @GET("cloud/v1/verify/user/session")
    Call<UserLoginBean> session(@QueryMap Map<String, String> map, @HeaderMap Map<String, String> headers);

    @GET("api/v1/user/record")
    Call<UserRecordBean> record(@QueryMap Map<String, String> map);

    @GET("api/v1/auth/user/login/exit")
    Call<CommonBean> exit();

    @GET("api/v1/auth/user/collect")
    Call<UserAuthCollectBean> collect(@QueryMap Map<String, String> map);

    @GET("cloud/v1/verify/user/reward")
    Call<UserRewardBean> reward(@QueryMap Map<String, String> map, @HeaderMap Map<String, String> headers);

    @GET("cloud/v1/verify/user/start")
    Call<UserLoginBean> start(@QueryMap Map<String, String> map, @HeaderMap Map<String, String> headers);

    @GET("api/v1/auth/user/apply")
    Call<UserApplyDataBean> userApply(@QueryMap Map<String, String> map);

    /**
     * way and merchant are placed into the path, so way "a" with merchant "b" requests
     * cloud/v1/pay/a/b/query. getPayInfo below fills the same slots.
     */
    @GET("cloud/v1/pay/{way}/{merchant}/query")
    Call<OrderQueryBean> orderQuery(@Path("way") String way, @Path("merchant") String merchant, @QueryMap Map<String, String> map);

    @GET("api/v1/verify/order/create")
    Call<OrderCreateBean> orderCreate(@QueryMap Map<String, String> map, @HeaderMap Map<String, String> headers);


    /**
     * updateDoc, recoverDoc and deleteDoc all call the same cloud/v1/auth/doc/update URL. Only the
     * caller's query map and the bean the response is converted to differ.
     */
    @GET("cloud/v1/auth/doc/update")
    Call<UpdateDocBean> updateDoc(@QueryMap Map<String, String> map);

    @GET("cloud/v1/auth/doc/create")
    Call<CreateDocBean> createDoc(@QueryMap Map<String, String> map);

    @GET("cloud/v1/auth/doc/update")
    Call<RecoverDocBean> recoverDoc(@QueryMap Map<String, String> map);

    @GET("cloud/v1/auth/doc/update")
    Call<DeleteDocBean> deleteDoc(@QueryMap Map<String, String> map);

    @GET("cloud/v1/auth/user/binding")
    Call<UserLoginBean> binding(@QueryMap Map<String, String> map);

    /**
     * The only form post: each map entry is URL-encoded into the request body rather than the
     * query string.
     */
    @FormUrlEncoded
    @POST("api/v1/auth/user/feedback")
    Call<CommonBean> feedback(@FieldMap Map<String, String> params);

    @GET("api/v1/template/details")
    Call<TemplateDetailsBean> getTemplateDetails(@Query("id") int tid);

    @GET("api/v1/template/theme/lists")
    Call<TemplateThemeListsBean> getTemplateThemeLists();

    @GET("api/v1/template/lists")
    Call<TemplateListsBean> getTemplateLists(@QueryMap Map<String, String> params);

    @GET("api/v1/banner/lists")
    Call<BannerListsBean> getBannerLists(@Query("ids") String ids);

    /**
     * The int is sent as the categoryId query value.
     */
    @GET("api/v1/category/lists")
    Call<CategoryListsBean> getCategoryLists(@Query("categoryId") int categoryId);

    @GET("api/v1/verify/template/page/lists")
    Call<TemplatePageListsBean> getTemplatePageLists(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @GET("api/v1/auth/template/down/addr")
    Call<TemplateDownAddrBean> getTemplateDownAddr(@Query("id") int tid);

    @GET("api/v1/auth/folder/lists")
    Call<FolderListsBean> getFolderLists();

    @GET("cloud/v1/auth/folder/create")
    Call<FolderCreateBean> createFolder(@Query("name") String name);

    /**
     * Deleting and updating a folder share the cloud/v1/auth/folder/update URL, as the document
     * calls share theirs.
     */
    @GET("cloud/v1/auth/folder/update")
    Call<FolderDeleteBean> deleteFolder(@QueryMap Map<String, String> params);

    @GET("cloud/v1/auth/folder/update")
    Call<FolderUpdateBean> updateFolder(@QueryMap Map<String, String> params);

    @GET("api/v1/auth/doc/lists")
    Call<DocListsBean> getDocLists(@QueryMap Map<String, String> params);

    @GET("api/v1/verify/user/sms/send")
    Call<SendCodeBean> sendSms(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**
     * The caller's string goes out unchanged as the types query value.
     */
    @GET("api/v1/vip/lists")
    Call<VipListsBean> getVipLists(@Query("types") String mySkuTypes);

    @GET("api/v1/vip/types")
    Call<VipTypesBean> getVipTypes();

    /**
     * There are two overloads of getDocDetails: this one sends a numeric id as a query, and the
     * later one builds a path from a unionID and key.
     */
    @GET("api/v1/auth/doc/details")
    Call<DocDetailsBean> getDocDetails(@Query("id") long did);

    @GET("cloud/v1/auth/user/reset/pwd")
    Call<UserLoginBean> resetPwd(@QueryMap Map<String, String> params);

    @GET("api/v1/order/details")
    Call<OrderDetailsBean> getOrderDetails(@QueryMap Map<String, String> params);

    @GET("config/v1/project/info")
    Call<ProjectInfoBean> getProjectInfo(@Query("project") String s);

    @GET("api/v1/pay/{way}/{merchant}/info")
    Call<PayInfoBean> getPayInfo(@Path("way") String way, @Path("merchant") String merchant, @QueryMap Map<String, String> param);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * part of the base URL.
     */
    @GET("/cloud/v1/auth/user/withdraw")
    Call<WithdrawBean> withdraw();

    @POST
    Call<ExtractTextBean> extractText(@Url String url, @HeaderMap Map<String, String> headers, @Body Map<String, Object> body);

    /**
     * The key becomes the file name, so key "k1" requests template/data/k1.JSON. Retrofit leaves a
     * null v out of the query.
     */
    @GET("template/data/{key}.JSON")
    Call<TemplatePageDataBean> getTemplateData(@Path("key") String key, @Query("v") Long v);

    /**
     * unionID and key form the path doc/lists/{unionID}/{key}, with v as an optional query value.
     */
    @GET("doc/lists/{unionID}/{key}")
    Call<DocBean> getDocDetails(@Path("unionID") String unionID, @Path("key") String key, @Query("v") Long v);

    /**
     * The response is parsed as a plain list of integers rather than a bean.
     */
    @GET("template/lists/{id}.JSON")
    Call<List<Integer>> getTemplatePageNumbers(@Path("id") int id, @Query("v") Long v);
}
