/*
 * Maps a numeric document type to its storage folder, upper-case file extension and display title,
 * using the same codes 1 to 9 in all three lookups. Any other code yields an empty string.
 */
package sync;

import android.content.Context;

public class DocPaths {

    /**
     * Types 1 and 2 share the docx folder, and types 7 and 8 share the md folder. Each path ends
     * with a slash so that a file name can be appended directly.
     */
    public static String docDirectory(Context context, int docType) {
        String filesDir = context.getFilesDir().getPath();
        String str = "";
        if (docType == 1 || docType == 2) {
            str = filesDir + "/assets/norsavio/doc/docx/";
        } else if (docType == 3) {
            str = filesDir + "/assets/norsavio/doc/pptx/";
        } else if (docType == 4) {
            str = filesDir + "/assets/norsavio/doc/xlsx/";
        } else if (docType == 5) {
            str = filesDir + "/assets/norsavio/doc/pdf/";
        } else if (docType == 9) {
            str = filesDir + "/assets/norsavio/doc/txt/";
        } else if (docType == 6) {
            str = filesDir + "/assets/norsavio/doc/pic/";
        } else if (docType == 7 || docType == 8) {
            str = filesDir + "/assets/norsavio/doc/md/";
        }
        return str;
    }

    /**
     * Extensions are upper case with a leading dot. Types 1 and 2 both give .DOCX, types 7 and 8
     * give .MD, and type 6 gives .JPG.
     */
    public static String docExtension(int docType) {
        String str = "";
        if (docType == 1) {
            str = ".DOCX";
        } else if (docType == 2) {
            str = ".DOCX";
        } else if (docType == 3) {
            str = ".PPTX";
        } else if (docType == 4) {
            str = ".XLSX";
        } else if (docType == 5) {
            str = ".PDF";
        } else if (docType == 6) {
            str = ".JPG";
        } else if (docType == 7) {
            str = ".MD";
        } else if (docType == 8) {
            str = ".MD";
        } else if (docType == 9) {
            str = ".TXT";
        }
        return str;
    }

    /**
     * The titles are Chinese UI labels. Type 2 is a paged document, type 6 handwriting, and types
     * 7 and 8 are the presentation and document outlines.
     */
    public static String docTitle(int docType) {
        String str = "";
        if (docType == 1) {
            str = "文档";
        } else if (docType == 2) {
            str = "分页文档";
        } else if (docType == 3) {
            str = "演示";
        } else if (docType == 4) {
            str = "表格";
        } else if (docType == 5) {
            str = "PDF";
        } else if (docType == 9) {
            str = "文本";
        } else if (docType == 6) {
            str = "手写";
        } else if (docType == 7) {
            str = "演示大纲";
        } else if (docType == 8) {
            str = "文档大纲";
        }
        return str;
    }
}
