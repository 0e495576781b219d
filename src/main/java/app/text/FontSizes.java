package app.text;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * CSS font sizes of the mark editor's text levels: index 0 is body text, 1 to 6 are headings H1 to
 * H6 (the sizes mark.html gives p and h1..h6).
 */
public final class FontSizes {
    public static final List<String> FONT_SIZES = Collections.unmodifiableList(Arrays.asList(
            "15px", "26px", "22px", "20px", "18px", "16px", "15px"));

    private FontSizes() {}
}
