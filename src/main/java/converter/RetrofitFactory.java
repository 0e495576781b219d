package converter;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Converter for the app's JSON APIs: request and response bodies map to beans through Gson.
 */
public class RetrofitFactory {

    public static Converter.Factory create() {
        return GsonConverterFactory.create();
    }
}
