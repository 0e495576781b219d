/*
 * Image helpers built around data URIs: extension and MIME-prefix lookups, Base64 encoding of a
 * whole file behind a data:image prefix, JPEG re-encoding of bitmaps, and writing a WebP copy of
 * an image file. imageFileToDataUri uses toHex and byteToHex to inspect a file's first two bytes,
 * and for any other content it decodes the bytes and passes them through bitmapToJpegBytes.
 * Failures are returned as null or false rather than thrown.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileContentReader {

    /**
     * Only the first two bytes are converted, giving a four-character lowercase string that
     * imageFileToDataUri uses as a signature check.
     */
    public static String toHex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 2; i++) {
            sb.append(byteToHex(b[i]));
        }
        return sb.toString();
    }

    public final static String[] hexDigits = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    public static String byteToHex(byte b) {
        int n = b;
        // Adding 256 maps a negative byte into 0-255 (-1 becomes 255). The two digits then come
        // from n/16 and n%16, so 255 gives "ff" and 10 gives "0a".
        if (n < 0) {
            n = 256 + n;
        }
        int highDigit = n / 16;
        int lowDigit = n % 16;
        return hexDigits[highDigit] + hexDigits[lowDigit];
    }

    public static byte[] bitmapToJpegBytes(Bitmap bitmap){
        try{
            if (bitmap != null) {
                // The source is drawn onto a new ARGB_8888 bitmap of the same size, and that copy,
                // not the original, is compressed at quality 80.
                Bitmap copyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(copyBitmap);
                canvas.drawBitmap(bitmap, 0, 0, null);
                canvas.save();
                canvas.restore();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                copyBitmap.compress ( Bitmap. CompressFormat. JPEG , 80, byteArrayOutputStream);

                return byteArrayOutputStream.toByteArray();
            }
            return null;

        } catch (Exception e) {
            // Any Exception gives null, as a null bitmap does.
            return null;
        }
    }

    /**
     * The MIME type in the data URI prefix is matched case-insensitively after trimming. Empty
     * input or an unknown type falls back to ".JPEG".
     */
    public static String  dataUriSuffix(String dataUri){
        if (TextUtils.isEmpty(dataUri)) {
            return ".JPEG";
        }
        if (dataUri.toLowerCase().trim().startsWith("data:image/jpeg;base64,")) {
            return ".JPEG";
        }else if (dataUri.toLowerCase().trim().startsWith("data:image/jpg;base64,")){
            return ".JPG";
        }
        else if (dataUri.toLowerCase().trim().startsWith("data:image/png;base64,")){
            return ".PNG";
        }
        else if (dataUri.toLowerCase().trim().startsWith("data:image/webp;base64,")){
            return ".WEBP";
        }
        else if (dataUri.toLowerCase().trim().startsWith("data:image/gif;base64,")){
            return ".GIF";
        }
        return ".JPEG";
    }

    public static String  fileSuffix(String dataUri){
        if (TextUtils.isEmpty(dataUri)) {
            return ".JPEG";
        }
        // Only the part before the first "?" is examined, so "a.png?x=1" gives ".PNG". A name
        // ending in ".jpeg" falls through to the default ".JPEG".
        String[] split = dataUri.split("\\?");
        if (split == null || TextUtils.isEmpty(split[0])){
            return ".JPEG";
        }
        if (split[0].toUpperCase().trim().endsWith(".JPG")) {
            return ".JPG";
        }else if (split[0].toUpperCase().trim().endsWith(".PNG")){
            return ".PNG";
        }
        else if (split[0].toUpperCase().trim().endsWith(".WEBP")){
            return ".WEBP";
        }
        else if (split[0].toUpperCase().trim().endsWith(".GIF")){
            return ".GIF";
        }
        return ".JPEG";
    }

    public static String fileToDataUri(String file) {
        try {
            // The prefix comes from the file name's extension only, never from the bytes. Any
            // other extension keeps the jpeg prefix.
            String head = "data:image/jpeg;base64,";
            if (file.toUpperCase().endsWith(".JPG")){
                head = "data:image/jpg;base64,";
            }
            else if (file.toUpperCase().endsWith(".PNG")){
                head = "data:image/png;base64,";
            }
            else  if (file.toUpperCase().endsWith(".GIF")){
                head = "data:image/gif;base64,";
            }
            else  if (file.toUpperCase().endsWith(".WEBP")){
                head = "data:image/webp;base64,";
            }
            File tempFile = new File(file);
            InputStream in = new FileInputStream(tempFile);
            // 读取图片字节数组
            int byteCount = (int) tempFile.length();
            byte[] data = new byte[byteCount];
            BufferedInputStream bufferedIn = new BufferedInputStream(in);
            try {
                bufferedIn.read(data, 0, data.length); // 读取字节流
            } finally {
                bufferedIn.close();
            }

            // NO_WRAP keeps the Base64 text on one line so the result can be used directly as a
            // data URI.
            return head + Base64.encodeToString(data, Base64.NO_WRAP);
        }catch (Exception e){
            return null;//FAIL
        }
    }

    public static String imageFileToDataUri(String file) {
        try {
            File tempFile = new File(file);
            InputStream in = new FileInputStream(tempFile);
            // 读取图片字节数组
            int byteCount = (int) tempFile.length();
            byte[] data = new byte[byteCount];
            BufferedInputStream bufferedIn = new BufferedInputStream(in);
            try {
                bufferedIn.read(data, 0, data.length); // 读取字节流
            } finally {
                bufferedIn.close();
            }

            // The first two bytes, as uppercase hex, are compared with the two signatures that the
            // code treats as JPEG and PNG.
            String fileBytesHead = toHex(data).toUpperCase();
            boolean isJpeg =  fileBytesHead.equals("FFD8");
            boolean isPng =  fileBytesHead.equals("8950");
            // 如果是以jpeg或者是png开头的二进制数据
            if (isJpeg||isPng){
                String head = "data:image/jpeg;base64,";
                // Even when a signature matches, the prefix follows the extension. A PNG file
                // named ".jpg" gets the jpg prefix, while a ".jpeg" name or an unknown extension
                // keeps the jpeg prefix.
                if (!file.toUpperCase().endsWith(".JPEG")){
                    if (file.toUpperCase().endsWith(".JPG")){
                        head = "data:image/jpg;base64,";
                    }
                    else if (file.toUpperCase().endsWith(".PNG")){
                        head = "data:image/png;base64,";
                    }
                    else  if (file.toUpperCase().endsWith(".GIF")){
                        head = "data:image/gif;base64,";
                    }
                    else  if (file.toUpperCase().endsWith(".WEBP")){
                        head = "data:image/webp;base64,";
                    }
                }

                return head + Base64.encodeToString(data, Base64.NO_WRAP);
            }else{
                // 强转jpeg
                byte[] bIsJpeg = bitmapToJpegBytes(BitmapFactory.decodeByteArray(data, 0, data.length));
                return "data:image/jpeg;base64,"+ Base64.encodeToString(bIsJpeg, Base64.NO_WRAP);
            }
        }catch (Exception e){
            return null;//FAIL
        }
    }

    public static Boolean compressToWebp(String file,String target) {
        if(TextUtils.isEmpty(file) || TextUtils.isEmpty(target))
            return false;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file);

            // decodeFile gives null when the file cannot be decoded; the method then returns false
            // without writing anything.
            if (bitmap == null)
                return false;

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            int webpQuality = 70;

            // From API 30 the lossy WebP format is chosen explicitly, and older levels use WEBP.
            // Both use quality 70.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, webpQuality, byteArrayOutputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.WEBP, webpQuality, byteArrayOutputStream);
            }

            // The compressed bytes are buffered in memory first and then written to target in one
            // call. The target's parent directory is not created here.
            FileOutputStream fos = new FileOutputStream(new File(target));
            try {
                fos.write(byteArrayOutputStream.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
            byteArrayOutputStream.close();

            return true;
        } catch (IOException e) {
            // ignored
        }
        return false;
    }
}
