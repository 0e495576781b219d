package status;

/**
 * Output of a conversion started from the cloud editor.
 */
public enum ExportFormat {
    PDF,
    PIC
}
