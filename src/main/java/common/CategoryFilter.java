package common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Template categories shown as chips on the template search screen (SearchTemplateActivity):
 * ids 1 to 3.
 */
public class CategoryFilter {

    public static final Set<Integer> allowedIds = new HashSet<>(Arrays.asList(1, 2, 3));
}
