package cc.norsavio.doc.base;

/**
 * Holds drawable resource ids; the constructor is private so the class is never instantiated.
 */
public final class R$drawable {
    public static final int norsavio_footer_loading = 2131165688;

    private R$drawable() {
    }
}
