package app.common;

/**
 * Built-in model settings (LlmBean JSON) used by AppPrefs.getLlmInfo until the server config has
 * been stored. The app ships none: an empty value makes getLlmInfo return null, and the callers
 * then skip the model call.
 */
public class LlmDefaults {
    public static final String outlineLlm = "";
    public static final String textLlm = "";
    public static final String subjectLlm = "";
    public static final String defaultLlm = "";
}
