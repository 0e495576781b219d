package app.doc;

import app.db.NorsavioDoc;
import app.db.NorsavioUser;

import app.util.AesCipher;
import app.util.DateUtils;
import app.util.MarkdownParser;

import cc.norsavio.dblib.dao.DocDbManager;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.difflib.bean.DeltaBean;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;

import com.google.gson.Gson;

import converter.JsonConverters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jsondiff.JsonDiffUtils;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Restores a document's markdown from the local cache, the remote backup
 * copy and the remote diff chain.
 */
public class DocumentSyncer {
    /**
     * Created lazily on the first remote load and then reused; the base URL is read only at that
     * moment.
     */
    public static ObsAskService askService;

    /**
     * Converts the raw Map list from JSON parsing into typed
     * DeltaBean objects (one level of nested beans).
     */
    public static List<DeltaBean> toDeltaBeans(List<Map> list) {
        // Handle null or empty list by returning an empty list
        List<DeltaBean> deltaBeans = new ArrayList<>();
        // Null and empty input both give an empty, mutable list, never null.
        if (list == null || list.size() <= 0)
            return deltaBeans;
        // Iterate over the list of maps
        for (Map map : list) {
            // Check if the map is null or does not contain required keys
            if ((map == null) || (!map.containsKey("i") || !map.containsKey("t")))
                continue;
            // Create a new DeltaBean object and populate its fields
            DeltaBean deltaBean = new DeltaBean();
            // Gson reads JSON numbers as Double, so "i" and "c" go through Double and are
            // truncated to int, e.g. 3.0 becomes 3.
            deltaBean.setI(Double.valueOf(map.get("i").toString()).intValue());
            deltaBean.setT(map.get("t").toString());

            // Add c field if present
            if (map.containsKey("c"))
                deltaBean.setC(Double.valueOf(map.get("c").toString()).intValue());

            // Handle v attribute, which can be either a String or an array
            if (map.containsKey("v")) {
                // A string "v" is kept as is; anything else is cast to List, so a non-list value
                // throws ClassCastException.
                if (map.get("v") instanceof String) {
                    deltaBean.setV(map.get("v").toString());
                } else {
                    // Convert array to a list of strings or nested DeltaBeans
                    List array = (List) map.get("v");
                    // A null or empty "v" list leaves V unset on the bean.
                    if (array != null && array.size() > 0) {
                        // Only the first element decides the kind: if it is a string, every
                        // element is stringified, with null becoming "".
                        if (array.get(0) instanceof String) {
                            List<String> stringList = new ArrayList<>();
                            for (Object o : array) {
                                stringList.add(o != null ? o.toString() : "");
                            }
                            deltaBean.setV(stringList);
                        } else {
                            // Nested entries without "i" and "t", or null, are dropped, so this
                            // list may be shorter than the source array.
                            List<DeltaBean> arrayBeanList = new ArrayList<>();
                            for (Object value : array) {
                                if (value != null) {
                                    Map vMap = (Map) value;
                                    if (vMap.containsKey("i") && vMap.containsKey("t")) {
                                        DeltaBean vBean = new DeltaBean();
                                        vBean.setI(Double.valueOf(vMap.get("i").toString()).intValue());
                                        vBean.setT(vMap.get("t").toString());
                                        if (vMap.containsKey("c"))
                                            vBean.setC(Double.valueOf(vMap.get("c").toString()).intValue());
                                        if (vMap.containsKey("v"))
                                            vBean.setV(vMap.get("v").toString());
                                        arrayBeanList.add(vBean);
                                    }
                                }
                            }
                            deltaBean.setV(arrayBeanList);
                        }
                    }
                }
            }
            // Add the populated DeltaBean to the list
            deltaBeans.add(deltaBean);
        }
        return deltaBeans;
    }

    /**
     * Builds the chain ending at the last entry by following each entry's
     * 'p' (parent) reference to the earlier entry with that 'pos', so
     * operations are applied in order.
     */
    public static List<Map<String, Object>> linkChain(List<Map<String, Object>> srcList) {
        // Create a list to store the linked chain
        List<Map<String, Object>> linkedChain = new ArrayList<>();

        // Return empty list if input list is null or empty
        if (srcList == null || srcList.size() == 0)
            return linkedChain;

        // Initialize the last index and add the last element to the linked chain
        int lastIndex = srcList.size() - 1;
        // The last entry is always the chain's end, even when it is null or has no parent.
        Map<String, Object> current = srcList.get(lastIndex);
        linkedChain.add(current);

        // Walk backwards starting from the last index
        int currentIndex = lastIndex;
        // Entries between a child and its parent are passed over, because the scan resumes just
        // after the parent.
        while (currentIndex >= 0) {
            // Get the current object
            current = srcList.get(currentIndex);
            // An entry that is null or has no parent key ends the chain
            if (current != null && current.containsKey("p")) {
                // Get the parent pos of the current object
                long parentId = Double.valueOf(current.get("p").toString()).longValue();
                // Stays -1 when no earlier entry has the wanted "pos", which ends the chain early.
                int parentIndex = -1;

                // Iterate over the list to find the parent for the current object
                for (int i = currentIndex - 1; i >= 0; i--) {
                    Map<String, Object> parent = srcList.get(i);
                    // If a match is found, add the parent to the front of the linked chain
                    if (parent != null && parent.containsKey("pos")) {
                        long pos = Double.valueOf(parent.get("pos").toString()).longValue();
                        if (pos == parentId) {
                            linkedChain.add(0, parent);
                            // Continue from the parent's index
                            currentIndex = i + 1;
                            parentIndex = i;
                            break;
                        }
                    }
                }

                // If a parent is not found, the chain ends here
                if (parentIndex < 0)
                    return linkedChain;
            } else
                return linkedChain;
            currentIndex--;
        }
        return linkedChain;
    }

    /**
     * Splits the raw comma-separated diff string into individual entries,
     * decrypts each and returns them as Map objects tagged with their
     * end position under "pos".
     */
    public static List<Map<String, Object>> parseDiffEntries(String diffContent, String docKey) {
        List<Map<String, Object>> tempList = new ArrayList<>();
        // Entries are separated by commas, so an entry itself must not contain one.
        String[] parts = diffContent.split(",");
        if (parts != null && parts.length > 0) {
            long dLength = 0L;
            for (String part : parts) {
                if (TextUtils.isEmpty(part))
                    continue;
                // Uses the encrypted text's length, since "pos" is an offset into the raw string.
                long length = part.length();
                Map<String, Object> map = null;
                try {
                    String str = AesCipher.decrypt(docKey, part);
                    // Entries that fail to decrypt or parse are dropped but still advance the
                    // offset, so later "pos" values stay correct.
                    map = new Gson().fromJson(str, Map.class);
                } catch (Exception e) {
                    // ignore
                }
                // Count the separator before every entry but the first
                if (dLength > 0)
                    dLength++;
                dLength = dLength + length;
                if (map != null) {
                    // Example: for "abc,de", the entries get pos 3 and 6, which is the index just
                    // past each entry.
                    map.put("pos", dLength);
                    tempList.add(map);
                }
            }
        }
        return tempList;
    }

    /**
     * Loads markdown content for a document: checks the local disk cache,
     * then the backup copy, then applies the remote diff chain; finally
     * strips the blocks found by MarkdownParser.
     */
    public static String loadMarkdown(Context context, String docKey) {
        // A missing key or context gives an empty string rather than null.
        if (TextUtils.isEmpty(docKey) || context == null)
            return "";
        NorsavioDoc doc = DocDbManager.getInstance(context).findDocByKey(docKey);
        if (doc == null)
            return "";
        String docData = "";
        JSONObject dataObject = null;
        try {
            // The cached copy, if any, is JSON with a "markdown" field.
            String data = DiskLruCacheUtils.read(context, docKey);
            if (!TextUtils.isEmpty(data))
                dataObject = new JSONObject(data);
            // Unless the cached markdown is present and not empty, load from remote
            if (dataObject == null || !dataObject.has("markdown") || TextUtils.isEmpty(dataObject.getString("markdown"))) {
                // The same value is used as a user id below, so 0 or null means no user and no
                // remote load.
                if (doc.getLastOpenTime() == null || doc.getLastOpenTime() == 0L)
                    return docData;
                NorsavioUser user = DocDbManager.getInstance(context).findUserById(doc.getLastOpenTime());
                if (user == null)
                    return docData;
                if (askService == null)
                    askService = new Retrofit.Builder()
                            .baseUrl(SharedObsUtils.getBackupsBaseUrl(context))
                            .addConverterFactory(JsonConverters.create())
                            .client(new OkHttpClient.Builder()
                                    .connectTimeout(60L, TimeUnit.SECONDS)
                                    .readTimeout(60L, TimeUnit.SECONDS)
                                    .writeTimeout(60L, TimeUnit.SECONDS).build())
                            .build()
                            .create(ObsAskService.class);
                // Try to load from backups path
                if (!TextUtils.isEmpty(doc.getRemark())) {
                    // The backup base URL from the token wins over the stored one when it is
                    // present and not empty.
                    HuaweiTokenBean tokenBean = HuaweiObsUtils.getToken(context, "data", false, false);
                    String baseUrl = SharedObsUtils.getBackupsBaseUrl(context);
                    if (tokenBean != null && tokenBean.getBackups() != null && !TextUtils.isEmpty(tokenBean.getBackups().getBaseUrl()))
                        baseUrl = tokenBean.getBackups().getBaseUrl();
                    String url = baseUrl + "data.mkey" + "/" + user.getName() + "/" + doc.getRemark() + ".JSON";
                    Map headers = new HashMap<>();
                    // Runs synchronously, so this method must not run on the main thread.
                    final Call proxy = askService.getFile(url, headers);
                    String res = (String) proxy.execute().body();
                    if (!TextUtils.isEmpty(res)) {
                        dataObject = new JSONObject(res);
                        // The backup markdown is decrypted with the document's name as the key,
                        // while diff entries use docKey.
                        if (dataObject.has("markdown") && !TextUtils.isEmpty(dataObject.getString("markdown")))
                            dataObject.put("markdown", AesCipher.decrypt(doc.getName(), dataObject.getString("markdown")));
                    }
                }
                // The diff chain is only tried when no non-empty markdown was found by now and the
                // document has a modify time.
                if ((dataObject == null || !dataObject.has("markdown") || TextUtils.isEmpty(dataObject.getString("markdown")))
                        && doc.getModifyTime() > 0L) {
                    AliOssStsTokenBean diffToken = TokenUtils.getAliOssStsToken(context, "data");
                    if (diffToken != null) {
                        String diffKey = "data.diff" + "/" + user.getName() + "/" + doc.getName() + ".DIFF";
                        String url = diffToken.getBaseUrl() + diffKey;
                        Map headers = new HashMap<>();
                        // A fresh "v" header value on each request, likely to avoid a cached
                        // response.
                        headers.put("v", DateUtils.now() + "");
                        final Call proxy = askService.getFile(url, headers);
                        String res = (String) proxy.execute().body();
                        if (!TextUtils.isEmpty(res)) {
                            // Only entries reachable from the last one through parent links are
                            // applied, oldest first.
                            List<Map<String, Object>> dataList = linkChain(parseDiffEntries(res, docKey));
                            if (dataList != null && dataList.size() > 0) {
                                // The replay starts from empty text, not from the backup content.
                                String dMarkdown = "";
                                for (Map<String, Object> temp : dataList) {
                                    if (temp == null || !temp.containsKey("d"))
                                        continue;
                                    Map dMap = (Map) temp.get("d");
                                    if (dMap == null || !dMap.containsKey("m") || dMap.get("m") == null)
                                        continue;
                                    List dList = (List) dMap.get("m");
                                    if (dList == null || dList.size() <= 0)
                                        continue;
                                    List<DeltaBean> beans = toDeltaBeans(dList);
                                    // If any delta was dropped as malformed, the whole load gives
                                    // up and returns an empty string.
                                    if (beans == null || beans.size() != dList.size())
                                        return docData;
                                    // The first delta's kind chooses text or line mode for this
                                    // step.
                                    if (beans.get(0).getV() instanceof String) {
                                        dMarkdown = JsonDiffUtils.applyTextDelta(dMarkdown, beans);
                                    } else
                                        dMarkdown = JsonDiffUtils.applyLineDelta(MarkdownParser.toLines(dMarkdown), beans);
                                }
                                // An empty replay result leaves dataObject as it was.
                                if (!TextUtils.isEmpty(dMarkdown)) {
                                    if (dataObject == null)
                                        dataObject = new JSONObject();
                                    dataObject.put("markdown", dMarkdown);
                                }
                            }
                        }
                    }
                }
            }
            // Whatever the source, cached, backup or replayed, the blocks are stripped here.
            if (dataObject != null && dataObject.has("markdown") && !TextUtils.isEmpty(dataObject.getString("markdown"))) {
                String tempDocData = dataObject.getString("markdown");
                List<Map<Integer, String>> deltas = MarkdownParser.findBlocks(tempDocData, true);
                if (deltas != null && deltas.size() > 0) {
                    int size = deltas.size();
                    for (int index = 0; index < size; index++) {
                        Map<Integer, String> attributes = deltas.get(index);
                        if (attributes != null && attributes.size() > 0) {
                            // Every occurrence of each block's text, found under key 0, is
                            // removed.
                            tempDocData = tempDocData.replace(attributes.get(0), "");
                        }
                    }
                }
                docData = tempDocData;
            }
        } catch (JSONException e) {
            // ignore
        } catch (IOException ee) {
            // ignore
        }
        return docData;
    }
}
