package cc.norsavio.customerlib.api;

import cc.norsavio.customerlib.bean.QiyuCustomerOnlineBean;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Customer-service API on CustomerPrefs.getBaseUrl.
 */
public interface CustomerAskService {

    // 客服在线状态（列表首位客服 status == 1 表示在线）
    @GET("customer/v1/online")
    Call<QiyuCustomerOnlineBean> getCustomerOnline();
}
