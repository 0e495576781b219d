package http;

/**
 * What the upload target answers for a stored file: its SHA-1 and its ETag, which the upload
 * commit passes back.
 */
public class UploadTicket {
    public String sha1;
    public String etag;
}
