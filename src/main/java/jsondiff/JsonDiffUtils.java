/*
 * Produces and applies compact change records between two versions of text, line lists or JSON.
 * Text and line comparison first try a cheap containment check (affixDelta) and otherwise fall
 * back to java-diff-utils. Each non-null library delta becomes a DeltaBean: t is i, d, c or e, i
 * is a position in the old input, c is a removed count and v is the inserted content.
 * applyTextDelta and applyLineDelta replay such lists onto the old input, shifting each position
 * by the running length change. JSON comparison builds a zjsonpatch JSON Patch that turns the new
 * node into the old one, and mergeJson applies such a patch to a document.
 */
package jsondiff;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.fasterxml.jackson.core.JsonProcessingException;

import cc.norsavio.difflib.bean.DeltaBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fasterxml.jackson.databind.node.ObjectNode;

import io.fabric8.zjsonpatch.DiffFlags;
import io.fabric8.zjsonpatch.JsonDiff;
import io.fabric8.zjsonpatch.JsonPatch;

import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.DeltaType;
import com.github.difflib.patch.Patch;

import com.github.difflib.DiffUtils;

/**
 * json/文本差异对比
 */
public class JsonDiffUtils {

    /**
     * Shared parser for the JSON methods; jsonDiff, jsonDiffString and mergeJsonString create a
     * default ObjectMapper only when it is null, so a mapper assigned here beforehand is used as
     * is.
     */
    public static ObjectMapper jsonMapper;

    /**
     * 文本差异对比
     *
     * @param textOld 基本文本
     * @param textNew 比较文本
     * @return 差异数据
     */
    public static List<DeltaBean> textDiff(String textOld, String textNew) {

        // Two empty or null inputs give null rather than an empty list; equal non-empty inputs
        // also give null below.
        if (TextUtils.isEmpty(textOld) && TextUtils.isEmpty(textNew)) {
            return null;
        }

        if (!TextUtils.isEmpty(textOld) && !TextUtils.isEmpty(textNew)) {
            if (textOld.equals(textNew)) {
                return null;
            }

            // Cheap path first: when one string wholly contains the other, one or two
            // prefix/suffix deltas describe the change without running the diff algorithm.
            List<DeltaBean> wholeTextDeltas = affixDelta(textOld, textNew);

            // An empty list means neither string contains the other, or they have equal length, so
            // the character-level diff runs instead.
            if (wholeTextDeltas != null && wholeTextDeltas.size() > 0) {
                return wholeTextDeltas;
            }

            List<DeltaBean> resDeltas = new ArrayList<>();
            // diffInline compares the strings character by character, so each source position is a
            // character offset and each delta's lines are single characters, which is why they are
            // joined with an empty separator below.
            Patch<String> diffResult = DiffUtils.diffInline(textOld, textNew);
            if (diffResult != null && diffResult.getDeltas() != null && diffResult.getDeltas().size() > 0) {
                for (AbstractDelta<String> delta : diffResult.getDeltas()) {
                    if (delta != null) {
                        DeltaBean deltaBean = new DeltaBean();
                        // Maps the library type to a one-letter code; any other type, such as
                        // EQUAL, becomes "e".
                        deltaBean.setT(delta.getType() == DeltaType.INSERT ? "i" : delta.getType() == DeltaType.DELETE ? "d" : delta.getType() == DeltaType.CHANGE ? "c" : "e");
                        if (delta.getSource() != null) {
                            deltaBean.setI(delta.getSource().getPosition());
                            if (delta.getType() == DeltaType.DELETE || delta.getType() == DeltaType.CHANGE) {
                                // For deletes and changes c holds how many characters to remove,
                                // e.g. deleting "cd" from "abcde" gives i=2, c=2.
                                deltaBean.setC((delta.getSource().getLines() != null && delta.getSource().getLines().size() > 0 ? String.join("", delta.getSource().getLines()) : "").length());
                            }
                        }
                        if (delta.getTarget() != null && (delta.getType() == DeltaType.INSERT || delta.getType() == DeltaType.CHANGE)) {
                            // Only inserts and changes carry v, the text placed at position i
                            // after any removal.
                            deltaBean.setV((delta.getTarget().getLines() != null && delta.getTarget().getLines().size() > 0 ? String.join("", delta.getTarget().getLines()) : ""));
                        }
                        resDeltas.add(deltaBean);
                    }
                }
            }
            return resDeltas;
        }

        // Reached only when exactly one side is empty, so the result is a single whole-text insert
        // or delete.
        return wholeTextDelta(textOld, textNew);
    }

    /**
     * json对比
     *
     * @param jsonObjNew 比较JsonObject
     * @param jsonObjOld 基本JsonObject
     * @return JsonObject
     */
    public static JsonNode jsonDiff(JsonNode jsonObjNew, JsonNode jsonObjOld) {

        if (jsonObjNew == null && jsonObjOld == null) {
            return null;
        }

        // With no new node there is nothing to diff, and the old node itself is returned rather
        // than a patch.
        if (jsonObjNew == null) {
            return jsonObjOld;
        }

        if (jsonMapper == null) {
            jsonMapper = new ObjectMapper();
        }

        // Builds a JSON Patch array whose operations turn jsonObjNew into jsonObjOld, or into an
        // empty object when the old node is null; applying it to jsonObjNew through mergeJson
        // yields the old node.
        JsonNode jsonResult = JsonDiff.asJson(jsonObjNew, jsonObjOld != null ? jsonObjOld : jsonMapper.createObjectNode(), DiffFlags.defaults().clone());
        if (jsonResult != null && jsonResult.size() > 0) {
            for (JsonNode item : jsonResult) {
                // Under the JSON Patch standard a remove operation needs only its path, so any
                // value field on it is dropped to shrink the patch; the cast holds because each
                // patch operation is a JSON object.
                if (item != null && item.has("op")) {
                    String op = item.get("op").asText();
                    if (!TextUtils.isEmpty(op) && op.toLowerCase().equals("remove") && item.has("value")) {
                        ((ObjectNode) item).remove("value");
                    }
                }
            }
        }

        return jsonResult;
    }

    /**
     * json对比
     *
     * @param jsonObjNew    比较JsonObject
     * @param jsonStringOld 基本Json字符串
     * @return json字符串
     */
    public static String jsonDiffString(Object jsonObjNew, String jsonStringOld) {

        // Nothing on either side gives an empty string, which is also what an empty patch or a
        // parse failure returns.
        if (jsonObjNew == null && TextUtils.isEmpty(jsonStringOld)) {
            return "";
        }

        if (jsonMapper == null) {
            jsonMapper = new ObjectMapper();
        }

        // Without a new node the old JSON string is returned unchanged, not a patch.
        if (jsonObjNew == null) {
            return jsonStringOld;
        }

        try {
            // The cast fails with ClassCastException unless jsonObjNew is a JsonNode; only
            // JsonProcessingException is caught below.
            JsonNode jsonResult = jsonDiff((JsonNode) jsonObjNew, TextUtils.isEmpty(jsonStringOld) ? jsonMapper.createObjectNode() : jsonMapper.readTree(jsonStringOld));
            // A patch with no operations yields "" rather than "[]".
            if (jsonResult != null && jsonResult.size() > 0) {
                return jsonResult.toString();
            }
        } catch (JsonProcessingException e) {
            // 解析失败时返回空串
        }
        return "";
    }

    /**
     * 文本逐行差异对比
     *
     * @param oneLines 基本文本
     * @param twoLines 比较文本
     * @return 差异数据
     */
    public static List<DeltaBean> lineDiff(List<String> oneLines, List<String> twoLines) {
        // Both lists empty or null gives null; otherwise a list is returned, possibly empty.
        if ((oneLines == null || oneLines.size() == 0) && (twoLines == null || twoLines.size() == 0)) {
            return null;
        }

        List<DeltaBean> deltaList = new ArrayList<>();

        // All lines are new: one insert at 0 whose v is the whole second list.
        if (oneLines == null || oneLines.size() == 0) {
            DeltaBean deltaBean = new DeltaBean();
            deltaBean.setT("i");
            deltaBean.setI(0);
            deltaBean.setV(twoLines);
            deltaList.add(deltaBean);
        } else if (twoLines == null || twoLines.size() == 0) {
            // All lines were removed: one delete at 0 whose c is the old line count.
            DeltaBean deltaBean = new DeltaBean();
            deltaBean.setT("d");
            deltaBean.setI(0);
            deltaBean.setC(oneLines.size());
            deltaList.add(deltaBean);
        } else {
            // Line-level diff, so positions and counts in these deltas are in lines, not
            // characters.
            Patch<String> diffResult = DiffUtils.diff(oneLines, twoLines);
            if (diffResult != null && diffResult.getDeltas() != null && diffResult.getDeltas().size() > 0) {
                for (AbstractDelta<String> delta : diffResult.getDeltas()) {
                    if (delta != null) {
                        DeltaBean deltaBean = new DeltaBean();
                        deltaBean.setT(delta.getType() == DeltaType.INSERT ? "i" : delta.getType() == DeltaType.DELETE ? "d" : delta.getType() == DeltaType.CHANGE ? "c" : "e");

                        String oldStr = "";
                        String newStr = "";

                        if (delta.getSource() != null) {
                            deltaBean.setI(delta.getSource().getPosition());
                            if (delta.getType() == DeltaType.DELETE || delta.getType() == DeltaType.CHANGE) {
                                // For deletes and changes c counts the lines to remove from the
                                // old list.
                                deltaBean.setC(delta.getSource().getLines() != null ? delta.getSource().getLines().size() : 0);
                                if (delta.getType() == DeltaType.CHANGE && delta.getSource().getLines() != null && delta.getSource().getLines().size() > 0) {
                                    // The changed block is joined with "\n" so a character-level
                                    // description can be built against the same joined text that
                                    // applyLineDelta rebuilds from the removed lines.
                                    oldStr = String.join("\n", (List<String>) delta.getSource().getLines());
                                }
                            }
                        }
                        if (delta.getTarget() != null && (delta.getType() == DeltaType.INSERT || delta.getType() == DeltaType.CHANGE)) {
                            // By default v is the list of replacement lines; for a change it may
                            // be swapped below for a list of character deltas over the joined
                            // block.
                            deltaBean.setV(delta.getTarget().getLines());
                            if (delta.getType() == DeltaType.CHANGE && delta.getTarget().getLines() != null && delta.getTarget().getLines().size() > 0) {
                                newStr = String.join("\n", (List<String>) delta.getTarget().getLines());
                            }
                        }

                        // Refines a change: for old line "abc" and new line "abcdef", affixDelta
                        // yields one insert at 3 of "def", so v becomes that delta list instead of
                        // the new lines.
                        if (deltaBean.getT().equals("c") && !TextUtils.isEmpty(oldStr) && !TextUtils.isEmpty(newStr)) {
                            List<DeltaBean> tempDeltasList = affixDelta(oldStr, newStr);
                            if (tempDeltasList != null && tempDeltasList.size() > 0) {
                                deltaBean.setV(tempDeltasList);
                            } else if (oldStr.length() < 3000 && newStr.length() < 3000 && newStr.length() > 100) {
                                tempDeltasList = textDiff(oldStr, newStr);
                                if (tempDeltasList != null && tempDeltasList.size() > 0) {
                                    // The string form of the delta list serves as a size measure;
                                    // the character deltas replace the line list only when that
                                    // string is shorter than the new block text.
                                    String deltaStr = deltaListToString(tempDeltasList);
                                    if (newStr.length() > deltaStr.length()) {
                                        deltaBean.setV(tempDeltasList);
                                    }
                                }
                            }
                        }

                        deltaList.add(deltaBean);
                    }
                }
            }
        }

        return deltaList;
    }

    /**
     * 全部内容差异描述
     *
     * @param textOld 源文本
     * @param textNew 目标文本
     * @return 差异描述
     */
    public static List<DeltaBean> wholeTextDelta(String textOld, String textNew) {
        // Handles only the case where at least one side is empty; two non-empty strings give an
        // empty list.
        if (TextUtils.isEmpty(textOld) && TextUtils.isEmpty(textNew)) {
            return null;
        }

        List<DeltaBean> tempDeltas = new ArrayList<>();

        if (TextUtils.isEmpty(textOld)) {
            DeltaBean deltaBean = new DeltaBean();
            deltaBean.setT("i");
            deltaBean.setI(0);
            // Inserts the whole new text at position 0.
            deltaBean.setV(textNew);
            tempDeltas.add(deltaBean);
        } else if (TextUtils.isEmpty(textNew)) {
            DeltaBean deltaBean = new DeltaBean();
            deltaBean.setT("d");
            deltaBean.setI(0);
            // Deletes every character of the old text, starting at 0.
            deltaBean.setC(textOld.length());
            tempDeltas.add(deltaBean);
        }

        return tempDeltas;
    }

    /**
     * 前缀、后缀差异对比
     *
     * @param textOld 源文本
     * @param textNew 目标文本
     * @return 差异描述
     */
    public static List<DeltaBean> affixDelta(String textOld, String textNew) {
        // Both empty gives null; exactly one empty is delegated to wholeTextDelta.
        if (TextUtils.isEmpty(textOld) && TextUtils.isEmpty(textNew)) {
            return null;
        }

        List<DeltaBean> tempDeltas = new ArrayList<>();

        if (TextUtils.isEmpty(textOld) || TextUtils.isEmpty(textNew)) {
            tempDeltas = wholeTextDelta(textOld, textNew);
        } else if (!textOld.equals(textNew)) {
            if (textOld.length() > textNew.length()) {
                // indexOf finds the first occurrence, so the kept part of the old text is its
                // leftmost copy of the new text.
                int index = textOld.indexOf(textNew);
                if (index > -1) {
                    if (index > 0) {
                        DeltaBean deltaBean = new DeltaBean();
                        deltaBean.setT("d");
                        deltaBean.setI(0);
                        deltaBean.setC(index);
                        tempDeltas.add(deltaBean);
                    }
                    // The suffix position is an offset in the original old text, shifted by
                    // applyTextDelta for earlier removals: old "xxabcyy" and new "abc" give index
                    // 2, a delete at 0 of 2, then a delete at 5 of 2 applied at 5-2=3.
                    if (textNew.length() + index < textOld.length()) {
                        DeltaBean deltaBean = new DeltaBean();
                        deltaBean.setT("d");
                        deltaBean.setI(textNew.length() + index);
                        deltaBean.setC(textOld.length() - index - textNew.length());
                        tempDeltas.add(deltaBean);
                    }
                }
            } else if (textOld.length() < textNew.length()) {
                // Here the new text contains the old one, so the parts around it are inserted
                // instead.
                int index = textNew.indexOf(textOld);
                if (index > -1) {
                    if (index > 0) {
                        DeltaBean deltaBean = new DeltaBean();
                        deltaBean.setT("i");
                        deltaBean.setI(0);
                        deltaBean.setV(textNew.substring(0, index));
                        tempDeltas.add(deltaBean);
                    }
                    // The suffix insert is positioned at textOld.length(), an old-text offset;
                    // after the prefix of length index is inserted, applyTextDelta places it that
                    // far later: old "abc" and new "xxabcyy" give "xx" at 0, then "yy" at 3,
                    // applied at 5.
                    if (textOld.length() + index < textNew.length()) {
                        DeltaBean deltaBean = new DeltaBean();
                        deltaBean.setT("i");
                        deltaBean.setI(textOld.length());
                        deltaBean.setV(textNew.substring(index + textOld.length()));
                        tempDeltas.add(deltaBean);
                    }
                }
            }
        }

        return tempDeltas;
    }

    /**
     * 应用到文字
     *
     * @param oldText 基础文本
     * @param deltas  差异描述
     * @return 文本内容
     */
    public static String applyTextDelta(String oldText, List<DeltaBean> deltas) {
        // A null or empty base becomes "", so inserts still apply to it.
        if (oldText == null || TextUtils.isEmpty(oldText)) {
            oldText = "";
        }

        if (deltas == null || deltas.size() == 0) {
            return oldText;
        }

        // Net characters added minus removed so far; each delta's i is read as an original-text
        // position and shifted by this amount.
        int appendIndex = 0;

        for (DeltaBean deltaBean : deltas) {
            if (deltaBean != null && deltaBean.getI() != null) {
                int index = deltaBean.getI() + appendIndex;
                // A change first removes c characters and then inserts v at the same index, e.g.
                // "hello" with a change at 1, c=3, v "ipp" becomes "ho" and then "hippo".
                if (deltaBean.getT().equals("d") || deltaBean.getT().equals("c")) {
                    oldText = oldText.substring(0, index) + oldText.substring(index + (deltaBean.getC() != null ? deltaBean.getC() : 0));
                    appendIndex -= deltaBean.getC() != null ? deltaBean.getC() : 0;
                }
                if (deltaBean.getT().equals("c") || deltaBean.getT().equals("i")) {
                    // v is inserted through its toString form; a null or empty v inserts nothing
                    // and leaves appendIndex as is.
                    oldText = oldText.substring(0, index) + (deltaBean.getV() != null && !TextUtils.isEmpty(deltaBean.getV().toString()) ? deltaBean.getV().toString() : "") + oldText.substring(index);
                    appendIndex += deltaBean.getV() != null && !TextUtils.isEmpty(deltaBean.getV().toString()) ? deltaBean.getV().toString().length() : 0;
                }
            }
        }

        return oldText;
    }

    /**
     * 合并json
     *
     * @param jsonObjAppend JsonObject
     * @param jsonObjNew    比较JsonObject
     * @return JsonObject
     */
    public static JsonNode mergeJson(JsonNode jsonObjAppend, JsonNode jsonObjNew) {

        if (jsonObjAppend == null && jsonObjNew == null) {
            return null;
        }

        // When either side is missing the other is returned untouched, so a null patch leaves the
        // document unchanged.
        if (jsonObjAppend == null) {
            return jsonObjNew;
        }

        if (jsonObjNew == null) {
            return jsonObjAppend;
        }

        // zjsonpatch applies its first argument as the patch to its second, so jsonObjNew must be
        // a JSON Patch array, such as jsonDiff returns, and jsonObjAppend the document it changes.
        return JsonPatch.apply(jsonObjNew, jsonObjAppend);
    }

    /**
     * 合并json
     *
     * @param jsonObjAppend JsonObject
     * @param jsonStringNew json字符串
     * @return JsonObject
     */
    public static JsonNode mergeJsonString(JsonNode jsonObjAppend, String jsonStringNew) {

        if (jsonObjAppend == null && TextUtils.isEmpty(jsonStringNew)) {
            return null;
        }

        if (jsonMapper == null) {
            jsonMapper = new ObjectMapper();
        }

        try {
            // An empty string passes a null patch, so mergeJson returns jsonObjAppend as it is; a
            // parse failure returns null instead.
            return mergeJson(jsonObjAppend, !TextUtils.isEmpty(jsonStringNew) ? jsonMapper.readTree(jsonStringNew) : null);
        } catch (JsonProcessingException e) {
            // 解析失败时返回null
        }
        return null;
    }

    /**
     * 应用到文字
     *
     * @param oldLines 基础文本Lines
     * @param deltas   差异数据
     * @return 处理后文本
     */
    public static String applyLineDelta(List<String> oldLines, List<DeltaBean> deltas) {
        // With no deltas the old lines are simply joined with "\n", or "" when there are none.
        if (deltas == null || deltas.size() == 0) {
            return oldLines != null && oldLines.size() > 0 ? String.join("\n", oldLines) : "";
        }

        // Works on a copy, so the removals and insertions below leave the caller's list as it was.
        List<String> listContr = oldLines != null && oldLines.size() > 0 ? new ArrayList<>(oldLines) : new ArrayList<>();
        int appendIndex = 0;

        for (DeltaBean deltaBean : deltas) {
            if (deltaBean != null && deltaBean.getI() != null) {
                // As in applyTextDelta, i is a position in the original list and appendIndex adds
                // the net lines inserted minus removed so far.
                int index = deltaBean.getI() + appendIndex;
                String oldStr = "";
                if ((deltaBean.getT().equals("d") || deltaBean.getT().equals("c")) && deltaBean.getC() != null) {
                    for (int i = 0; i < deltaBean.getC(); i++) {
                        // Removed lines are collected, joined with "\n", as the base for a
                        // character-level change produced by lineDiff.
                        oldStr += listContr.remove(index) + ((i < deltaBean.getC() - 1) ? "\n" : "");
                    }
                    appendIndex -= deltaBean.getC();
                }
                if ((deltaBean.getT().equals("c") || deltaBean.getT().equals("i")) && deltaBean.getV() != null) {
                    List<Object> value = (List<Object>) deltaBean.getV();
                    if (value != null && value.size() > 0) {

                        // A DeltaBean as first element marks a change refined into character
                        // deltas over the removed block; otherwise v holds plain replacement
                        // lines.
                        if (value.get(0) instanceof DeltaBean) {
                            String stringContr = applyTextDelta(oldStr, (List<DeltaBean>) (List<?>) value);
                            // When the patched block comes out empty, nothing is inserted where
                            // the removed lines were.
                            if (!TextUtils.isEmpty(stringContr)) {
                                // The patched block is split on the newline used to join it,
                                // keeping trailing empty lines, so its line count can differ from
                                // the count removed.
                                String[] stringLines = stringContr.split("\n", -1);
                                List<String> tempLines = stringLines != null && stringLines.length > 0 ? Arrays.asList(stringLines) : null;
                                if (tempLines != null && tempLines.size() > 0) {
                                    listContr.addAll(index, tempLines);
                                    appendIndex += tempLines.size();
                                }
                            }
                        } else {
                            // Plain lines are inserted at index in their list order, and the
                            // offset grows by their count.
                            listContr.addAll(index, (List<String>) (List<?>) value);
                            appendIndex += value.size();
                        }
                    }
                }
            }
        }

        return listContr.size() > 0 ? String.join("\n", listContr) : "";
    }

    /**
     * delta转字符方便字数统计
     *
     * @param deltas 差异描述数组
     * @return 字符串
     */
    public static String deltaListToString(List<DeltaBean> deltas) {
        // A null or empty list gives "" rather than "[]".
        if (deltas == null || deltas.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        sb.append("[");

        int deltasSize = deltas.size();

        for (int i = 0; i < deltasSize; i++) {
            // Each element's own toString is used, so the length measured in lineDiff depends on
            // how DeltaBean formats itself.
            sb.append(deltas.get(i).toString());
            sb.append((i < deltasSize - 1) ? "," : "");
        }

        sb.append("]");

        return sb.toString();
    }
}
