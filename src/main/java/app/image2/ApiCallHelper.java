package app.image2;

import android.content.Context;

import com.google.gson.Gson;

import cc.norsavio.lib.bean.CategoryListsBean;

import common.UserSession;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs an API call on the calling (worker) thread and keeps what it brings: a category list reply
 * with stateCode 0 fills UserSession.categories and the saved copy (as HomeActivity does).
 */
public class ApiCallHelper {

    public static void execute(Context context, Call<CategoryListsBean> call) {
        try {
            Response<CategoryListsBean> response = call.execute();
            CategoryListsBean body = response.body();
            if (response.isSuccessful() && body != null && body.getStateCode() == 0 && body.getData() != null) {
                UserSession.categories = body.getData();
                AppPrefs.setCategorys(context, new Gson().toJson(body.getData()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
