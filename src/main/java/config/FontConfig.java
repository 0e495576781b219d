package config;

import java.util.Arrays;
import java.util.List;

/**
 * Slide editor constants: the file suffixes taken as fonts when the local font folder is scanned,
 * and the graph ids the page draws as lines (every other graph id is a shape).
 */
public class FontConfig {
    public static final List<String> fontExtensions = Arrays.asList("ttf", "otf", "ttc", "woff", "woff2");

    // the line ids of GraphToolbarView's "线条" group
    public static final List<String> webFontNames = Arrays.asList("solid", "dashed", "solid-arrow", "dashed-arrow");
}
