/*
 * Describes how a bitmap export is written: target width and height, compression format and
 * quality, directory and file name, and a Dimensions value, all set by the constructor. The output
 * and temporary Uris are not constructor arguments. They stay null until setOutputUri and
 * setTempUri are called, so their getters return null before then.
 */
package image.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class ExportConfig {
    public int width;
    public int height;
    public Bitmap.CompressFormat compressFormat;
    public int quality;
    public String directory;
    public String fileName;

    public Uri outputUri;
    public Uri tempUri;
    /**
     * Held separately from width and height, and the constructor does not check that they match.
     */
    public Dimensions dimensions;

    public ExportConfig(final int width, final int height, final Bitmap.CompressFormat compressFormat, final int quality, final String directory, final String fileName, final Dimensions dimensions) {
        this.width = width;
        this.height = height;
        this.compressFormat = compressFormat;
        this.quality = quality;
        this.directory = directory;
        this.fileName = fileName;
        this.dimensions = dimensions;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public int getQuality() {
        return quality;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public Uri getTempUri() {
        return tempUri;
    }

    public Dimensions getDimensions() {
        return dimensions;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    public void setTempUri(Uri tempUri) {
        this.tempUri = tempUri;
    }

}
