package app.text;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Paragraph alignments the mark editor accepts (MarkWebView.setJustify).
 */
public final class TextAlignments {
    public static final List<String> ALIGNMENTS = Collections.unmodifiableList(Arrays.asList(
            "left", "center", "right"));

    private TextAlignments() {}
}
