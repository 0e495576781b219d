/*
 * Declares a final class with no fields, methods or constructors.
 */
package cc.norsavio.kdoclib.activity;

public final class ActivityUtils {
}
