/*
 * Declares a Retrofit call that posts form-encoded fields with caller-supplied headers to the
 * report-receive endpoint and parses the reply as a ReportReceiveBean.
 */
package cc.norsavio.baselib.api;

import cc.norsavio.baselib.bean.ReportReceiveBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface BaseApiAskService {
    @FormUrlEncoded
    @POST("config/v1/report/auth/receive")
    Call<ReportReceiveBean> reportReceive(@HeaderMap Map<String, String> verify, @FieldMap Map<String, String> param);
}
