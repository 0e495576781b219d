package cc.norsavio.sharelib;

/**
 * Id of the file path configuration resource; keep it aligned with the packaged xml.
 */
public final class R$xml {
  public static final int file_paths = 2132017154;

  private R$xml() {
  }
}
