/*
 * Stand-in for the DingTalk share SDK's
 * com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage (the DingTalk SDK is not served
 * by the Maven registry): a shared message's title, text, thumbnail and content object.
 */
package com.android.dingtalk.share.ddsharemodule.message;

public class DDMediaMessage {
    public IMediaObject mMediaObject;
    public String mTitle;
    public String mContent;
    public String mThumbUrl;

    /** What a message carries (a web page, ...). */
    public interface IMediaObject {
    }
}
