package common;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cc.norsavio.lib.bean.FolderBean;

/**
 * Fixed values the screens share: VIP type ids, date formats, the action menus of the bottom
 * handle sheet (entries with "name" and "tag"; the tag is the position handed back on a click) and
 * the header rows of the folder list.
 */
public class DateFormats {

    /** VIP plan types (VipBean.getType()) offered on the recharge page. */
    public static final int MONTHLY_TYPE = 2;
    public static final int LIFETIME_TYPE = 3;

    /** Keys of the vip-types map: the plan group of the normal membership and of the AI membership. */
    public static final int normalVipType = 11;
    public static final int aiVipType = 13;

    /** Used when the server has sent no vip-types map: group id -> VIP plan types it covers. */
    public static final Map<Integer, List<Integer>> defaultVipTypes = new HashMap<>();

    /** Day precision; formatting then parsing a time with it gives the start of that day. */
    public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /** Date and time shown to the user, e.g. VIP expiry. */
    public static final SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /** Cloud document in a folder: share, move, rename, history, delete. */
    public static final List<Map<String, Object>> DOC_HANDLE_LIST = new ArrayList<>();

    /** Documents without history (types 7 and 8, local files): share, move, rename, delete. */
    public static final List<Map<String, Object>> FOLDER_HANDLE_LIST = new ArrayList<>();

    /** Documents in the recycle bin: restore, delete. */
    public static final List<Map<String, Object>> ROOT_HANDLE_LIST = new ArrayList<>();

    /** A folder row: rename, delete. */
    public static final List<Map<String, Object>> folderHandles = new ArrayList<>();

    /** First row of the folder list: the root folder (local id 1). */
    public static final FolderBean folderHeader = new FolderBean();

    /** First row when a document is being moved or picked: the same root row (folder 1 on the server too, not the bin). */
    public static final FolderBean folderHeaderSelect = folderHeader;

    /** Last row of the folder list: the recycle bin, folder 0 locally and on the server. */
    public static final FolderBean folderBin = new FolderBean();

    static {
        defaultVipTypes.put(normalVipType, Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 12));
        defaultVipTypes.put(aiVipType, Arrays.asList(13));

        DOC_HANDLE_LIST.add(handle("分享", 1));
        DOC_HANDLE_LIST.add(handle("移至文件夹", 2));
        DOC_HANDLE_LIST.add(handle("重命名", 3));
        DOC_HANDLE_LIST.add(handle("历史记录", 4));
        DOC_HANDLE_LIST.add(deleteHandle(5));

        FOLDER_HANDLE_LIST.add(handle("分享", 1));
        FOLDER_HANDLE_LIST.add(handle("移至文件夹", 2));
        FOLDER_HANDLE_LIST.add(handle("重命名", 3));
        FOLDER_HANDLE_LIST.add(deleteHandle(5));

        ROOT_HANDLE_LIST.add(handle("恢复", 6));
        ROOT_HANDLE_LIST.add(deleteHandle(5));

        folderHandles.add(handle("重命名", 1));
        folderHandles.add(deleteHandle(2));

        folderHeader.setId(1);
        folderHeader.setLocalId(1L);
        folderHeader.setName("根目录");
        folderBin.setId(0);
        folderBin.setLocalId(0L);
        folderBin.setName("回收站");
    }

    private static Map<String, Object> handle(String name, int tag) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("tag", tag);
        return map;
    }

    private static Map<String, Object> deleteHandle(int tag) {
        Map<String, Object> map = handle("删除", tag);
        map.put("fontColor", Color.parseColor("#fd3456"));
        return map;
    }
}
