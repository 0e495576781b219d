/*
 * Static helpers for local file work: existence checks, parent-path extraction, recursive delete,
 * SHA-1 hashing, and writing strings, streams and bitmaps. The writers call prepareParentDir first
 * so the target directory exists, and prepareParentDir depends on getParentPath, which splits only
 * on File.separator. The stream writers all end in writeStreamToFile, which moveFile and copyFile
 * also use below API 26. Most methods report failure as false or null instead of throwing.
 */
package app.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class FileUtils2 {

    public static DecimalFormat decimalFormat = new DecimalFormat("###.0");

    public static String toHexString( byte[] bytes ){
        // Null input gives null, not an empty string.
        if( bytes == null ){
            return null;
        }

        final StringBuilder sb = new StringBuilder( bytes.length * 2 );
        for( int i = 0; i < bytes.length; ++i ){
            // Masking maps a negative byte into 0-255 (byte -1 becomes 255, printed "ff"). Values
            // below 0x10 get a leading zero, so every byte always yields two lowercase characters;
            // for example, 10 gives "0a".
            int b = bytes[i] & 0xFF;
            if( b < 0x10 ){
                sb.append( '0' );
            }
            sb.append( Integer.toHexString( b ) );
        }
        return sb.toString();
    }

    /**
     * 功能：判断是否存在某个文件
     */
    public static boolean isExistingFile(String filePath){
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // A directory at the path returns false; isExistingDirectory below is the counterpart.
        return file.exists() && file.isFile();
    }

    /**
     * 功能：判断是否存在某个目录
     */
    public static boolean isExistingDirectory(String dirPath){
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File file = new File(dirPath);
        return file.exists() && file.isDirectory();
    }

    /**
     * 功能：在给定的文件路径中筛选出其父目录路径
     */
    public static String getParentPath(String filePath) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        // For "dir/file.txt" the result is "dir". A bare name gives an empty string, and so does
        // "/file", whose only separator is at index 0.
        int i = filePath.lastIndexOf(File.separator);
        if (i == -1) {
            return "";
        }
        filePath = filePath.substring(0, i);
        return filePath;
    }

    /**
     * 功能：递归删除文件目录（支持单个文件，支持文件目录，支持删除父目录直接清空）
     */
    public static boolean deleteRecursively(String filePath) {
        // An empty path or a path that does not exist counts as already deleted, so repeated calls
        // keep returning true.
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }
        // 如果是传进来的文件地址，删除文件
        if(file.isFile()){
            return file.delete();
        }
        // 如果传进来的是目录，先递归清空，再删除该目录
        else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return false;
            }
            // The results of deleting the children are ignored. If any child survives, the final
            // delete of the still non-empty directory fails and the call returns false.
            for (File item:files){
                // 如果是文件，直接删除
                if(item.isFile()){
                    item.delete();
                }
                // 如果是文件目录，递归删除
                else if(item.isDirectory()){
                    deleteRecursively(item.getAbsolutePath());
                }
            }
        }else{
            // Reached for a path that exists but is neither a regular file nor a directory.
            return false;
        }
        // 最后删除父目录
        return file.delete();
    }

    /**
     * 功能：计算一个文件的sha-1加密结果
     */
    public static String sha1(String filePath){
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        MessageDigest digest = null;
        InputStream fis = null;
        try{
            // The file is read in 4096-byte chunks, so a large file is hashed without being loaded
            // whole.
            digest = MessageDigest.getInstance("SHA-1");
            fis = new FileInputStream(new File(filePath));
            final byte[] buffer = new byte[4096];
            int n;
            while( (n = fis.read( buffer )) != -1 ){
                digest.update( buffer, 0, n );
            }
            // The 20-byte SHA-1 digest becomes 40 lowercase hex characters.
            return toHexString( digest.digest() );
        }catch( IOException |NoSuchAlgorithmException e ){
        }finally{
            closeQuietly( fis );
        }
        // Reached after an IOException or a missing algorithm. The exception is swallowed, so
        // callers see null, the same as for an empty path.
        return null;
    }

    /**
     * 功能：将一个文件Inputstream写到文件目录（会自动创建不存在的目录）
     * @param filePath 需要写入到的文件目录
     * @param inputStream 文件的IO流
     * @return true：写入成功
     *         false：写入失败
     */
    public static boolean writeStream( String filePath, InputStream inputStream ){
        File file;
        if( filePath != null ){
            file = new File( filePath );
        }else{
            file = null;
        }
        // This always overwrites. writeStreamWithFlag below is the same method with a choice of
        // appending.
        return writeStreamToFile( file, inputStream,false );
    }
    public static boolean writeStreamWithFlag( String filePath, InputStream inputStream,boolean append ){
        File file;
        if( filePath != null ){
            file = new File( filePath );
        }else{
            file = null;
        }
        return writeStreamToFile( file, inputStream, append );
    }

    /**
     * 功能：将文本内容写入到文件（append为false时覆盖掉旧的内容）
     * @param filePath 文件路径
     * @param fileStr 需要写入的文本内容
     * @return true：添加成功
     *         false：添加失败
     */
    public static boolean writeString(String filePath,String fileStr,boolean append)
    {
        boolean flag = true;
        FileWriter fwrite = null;
        try
        {
            // Parent directories are created first, and the boolean result is ignored. If the
            // directory is still missing, the failure shows up as an IOException from FileWriter,
            // which makes the call return false.
            prepareParentDir(filePath);
            fwrite = new FileWriter(filePath,append);
            fwrite.write(fileStr);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            flag = false;
        }
        finally
        {
            if(fwrite!=null)
            {
                try
                {
                    fwrite.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Only an exception while opening or writing makes the call fail. An exception while
        // closing is printed, but the call still returns true.
        return flag;
    }


    public static StringBuilder readText(String path, String charsetName) {
        File f=new File(path);
        // When the path is not a regular file, the result is an empty builder, never null. If
        // reading fails partway, the text read so far is kept.
        StringBuilder sb = new StringBuilder("");
        if (f.isFile()) {
            // try-with-resources closes the reader and its file stream even on failure. An
            // unsupported charset name raises an IOException here and is ignored as well.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), charsetName))) {
                char[] buf = new char[1024];
                int len = 0;
                while ((len = br.read(buf)) != -1) {
                    sb.append(buf, 0, len);
                }
            } catch (IOException e) {
                //ignore
            }
        }
        return sb;
    }

    /**
     * Null is allowed and close failures are swallowed, so this can run in finally blocks such as
     * the one in sha1.
     */
    public static void closeQuietly( Closeable closeable ){
        try{
            if( closeable != null ){
                closeable.close();
            }
        }catch( IOException ex ){
            // ignore
        }
    }

    /**
     * 功能：将一个文件Inputstream写到文件目录（会自动创建不存在的目录）
     * @param outFile 需要写入到的文件目录
     * @param inputStream 文件的IO流
     * @return true：写入成功
     *         false：写入失败
     */
    public static boolean writeStreamToFile( File outFile, InputStream inputStream, boolean append ){
        FileOutputStream outputStream = null;
        try{
            // Creating the parents first lets FileOutputStream open a path whose directories do
            // not exist yet.
            prepareParentDir(outFile.getAbsolutePath());
            outputStream = new FileOutputStream( outFile,append );
            byte[] bufferInput = new byte[1024];
            int len;
            // The loop copies in 1024-byte chunks until read returns -1, so the caller's stream is
            // consumed to its end.
            while( (len = inputStream.read( bufferInput )) != -1 ){
                outputStream.write( bufferInput, 0, len );
            }
            outputStream.flush();
        }catch( FileNotFoundException e ){
            return false;
        }catch( IOException e ){
            return false;
        }finally{
            // The caller's input stream is closed here as well, whether or not the output stream
            // was opened.
            closeQuietly( outputStream );
            closeQuietly( inputStream );
        }
        // Every failure returns false from a catch block, so reaching this line means all chunks
        // were written and flushed.
        return true;
    }


    /**
     * 功能：保存一张图片的Bitmap到设备中的目录地址
     * @param filePath 需要将图片保存到设备的目录地址
     * @param currentEditBitmap 一张图片的Bitmap对象
     * @return true：保存成功
     *         false：保存失败
     */
    public static boolean saveBitmap(String filePath, Bitmap currentEditBitmap){
        // The bitmap is always written as JPEG at quality 100, whatever extension filePath has.
        final File file = new File(filePath);
        prepareParentDir(file.getAbsolutePath());
        BufferedOutputStream bos = null;
        try {
            //将要保存图片的路径
            bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            currentEditBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            return true;
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bos);
        }
        return false;
    }

    /**
     * Returns true when the parent already exists as a directory or mkdirs creates it. Returns
     * false when the path has no parent part (a bare name or "/x") or creation fails.
     */
    public static boolean prepareParentDir(String filePath) {
        // 如果文件地址为null或者是0则不处理
        String parentPath = getParentPath(filePath);
        if (TextUtils.isEmpty(parentPath)) {
            return false;
        }
        File parentFile = new File(parentPath);
        if (parentFile.exists() && parentFile.isDirectory()){
            return true;
        }
        return parentFile.mkdirs();
    }

    /**
     * 功能: 递归创建文件的父目录
     * @param fullFilePath 需要创建的文件的完整目录
     * @return true：创建成功
     *         false：创建失败
     */
    public static boolean makirs(String fullFilePath)
    {
        // The last path segment is treated as a file name and is not created; only the directories
        // above it are.
        return prepareParentDir(fullFilePath);
    }


    /**
     * 功能：将文件从一个地方移到另一个地方
     * @param srcFile 原文件的路径
     * @param desFile 需要移到的目标路径
     */
    public static boolean moveFile(String srcFile, String desFile){
        boolean isSuccess = false;
        try {
            // java.nio.file.Files is used from API 26. Below that, the content is streamed to
            // desFile through writeStream, which creates missing parent directories and closes the
            // input stream, and the source is then deleted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                FileInputStream fin = new FileInputStream(srcFile);
                isSuccess =  FileUtils2.writeStream(desFile,fin) && new File(srcFile).delete();
            } else {
                Path source = new File(srcFile).toPath();
                Path target = new File(desFile).toPath();
                // REPLACE_EXISTING lets an existing desFile be overwritten instead of raising
                // FileAlreadyExistsException. This path does not create missing parent
                // directories.
                Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
                isSuccess =  true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess =  false;
        }
        return isSuccess;
    }
    /**
     * 功能：将文件从一个地方拷贝到另一个地方
     *
     * @param srcFile 原文件的路径
     * @param desFile 需要拷贝到的目标路径
     */
    public static boolean copyFile(String srcFile, String desFile){
        boolean isSuccess = false;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                FileInputStream fin = new FileInputStream(srcFile);
                isSuccess =  FileUtils2.writeStream(desFile, fin);
            } else {
                Path source = new File(srcFile).toPath();
                Path target = new File(desFile).toPath();
                // Same structure as moveFile but with Files.copy, so the source file stays where
                // it is on both paths.
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                isSuccess =  true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess =  false;
        }
        return isSuccess;
    }
}
