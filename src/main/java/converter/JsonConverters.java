package converter;

import retrofit2.Converter;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Converter for calls whose bodies are taken as plain strings (raw JSON text, files, tokens).
 */
public class JsonConverters {

    public static Converter.Factory create() {
        return ScalarsConverterFactory.create();
    }
}
