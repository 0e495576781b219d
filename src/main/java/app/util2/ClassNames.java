package app.util2;

public class ClassNames {

    public static String simpleName(String qualifiedClassName) {
        // 46 is the character '.'; for example, "a.b.C" gives "C".
        int lastIndexOf = qualifiedClassName.lastIndexOf(46);
        if (lastIndexOf == -1) {
            // A name with no dot gives an empty string, not the name itself.
            return "";
        }
        return qualifiedClassName.substring(lastIndexOf + 1);
    }
}
