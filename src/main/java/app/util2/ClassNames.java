/*
 * Returns the part of a dotted class name after its last dot.
 */
package app.util2;

public class ClassNames {

    public static String simpleName(String qualifiedClassName) {
        // For example, "a.b.C" gives "C".
        int lastDot = qualifiedClassName.lastIndexOf('.');
        // A name with no dot gives an empty string, not the name itself.
        if (lastDot == -1) {
            return "";
        }
        return qualifiedClassName.substring(lastDot + 1);
    }
}
