/*
 * Drives a sheet editor that runs as JavaScript inside the WebView. Each command method turns its
 * arguments into one NorsavioSheet call and passes it to the inherited runScript, which holds it
 * until the sheet page has loaded. create, save, setCellImage and replaceCellImage encode their
 * text on a new background thread before queueing, so their scripts may reach the page after
 * scripts queued later from the caller's thread. Invalid arguments are dropped by an early return
 * and are not reported.
 */
package cc.norsavio.sheetlib.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Each public method builds one NorsavioSheet call as a JavaScript source string and hands it to
 * runScript, so every argument must be a number, a JSON-quoted string or Base64 text.
 */
public class SheetWebView extends SheetWebViewAbstract {
    public SheetWebView(Context context) {
        super(context);
    }

    public SheetWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing unless type is 0 or 1 and mode is non-empty. The JSON is sent as UTF-8 Base64,
     * so quotes or newlines in it cannot end the single-quoted literal; an empty json stays empty,
     * so create(0, "grid", "") sends NorsavioSheet.create(0,"grid",'').
     */
    public void create(int type, String mode, String json){
        if((type != 0 && type != 1) || TextUtils.isEmpty(mode)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonTmp = json;
                if (!TextUtils.isEmpty(jsonTmp)){
                    // NO_WRAP keeps the output on one line; the default flags insert line breaks,
                    // which would split the JavaScript string literal.
                    jsonTmp = Base64.encodeToString(jsonTmp.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                }
                runScript("NorsavioSheet.create(" + type + "," + jsString(mode) + ",'" + jsonTmp + "')");
            }
        }).start();
    }

    /**
     * Unlike create, a null or empty json is replaced by an empty string, so this sends
     * NorsavioSheet.save('').
     */
    public void save(String json){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonTmp = json;
                if (!TextUtils.isEmpty(jsonTmp)){
                    jsonTmp = Base64.encodeToString(jsonTmp.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                }else {
                    jsonTmp = "";
                }
                runScript("NorsavioSheet.save('"+jsonTmp+"')");
            }
        }).start();
    }

    public void setBackgroundColor(String color){
        runScript("NorsavioSheet.setBackgroundColor(" + jsString(color) + ")");
    }

    /**
     * Produces a double-quoted JSON string literal, which is also valid JavaScript, with quotes,
     * backslashes and control characters escaped; null becomes "". For example, Sheet 1 becomes
     * "Sheet 1" with the quotes included.
     */
    private static String jsString(String value) {
        return JSONObject.quote(value == null ? "" : value);
    }

    public void setBold(){
        runScript("NorsavioSheet.setBold()");
    }

    /**
     * Both arguments must be non-empty. The base64 text is Base64-encoded a second time, so the
     * page receives its UTF-8 bytes re-encoded, not the text as given.
     */
    public void setCellImage(String imageName,String base64){
        if(TextUtils.isEmpty(imageName) || TextUtils.isEmpty(base64)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runScript("NorsavioSheet.setCellImage(" + jsString(imageName) + ",'" + Base64.encodeToString(base64.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "')");
            }
        }).start();
    }

    /**
     * Encodes on the caller's thread, unlike the other Base64 senders; a null or empty value is
     * sent as ''.
     */
    public void setCellValue(String value){
        runScript("NorsavioSheet.setCellValue('" + (TextUtils.isEmpty(value) ? "" : Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)) + "')");
    }

    public void setItalic(){
        runScript("NorsavioSheet.setItalic()");
    }

    public void setJustifyLeft(){
        runScript("NorsavioSheet.setJustifyLeft()");
    }

    public void setJustifyCenter(){
        runScript("NorsavioSheet.setJustifyCenter()");
    }

    public void setJustifyRight(){
        runScript("NorsavioSheet.setJustifyRight()");
    }

    public void setVerticalTop(){
        runScript("NorsavioSheet.setVerticalTop()");
    }

    public void setVerticalCenter(){
        runScript("NorsavioSheet.setVerticalCenter()");
    }

    public void setVerticalBottom(){
        runScript("NorsavioSheet.setVerticalBottom()");
    }

    /**
     * Zero and negative sizes are dropped; 12 sends NorsavioSheet.setFontSize(12).
     */
    public void setFontSize(int size){
        if(size <= 0) return;
        runScript("NorsavioSheet.setFontSize(" + size + ")");
    }

    /**
     * Only negative values are rejected, so 0 is passed through.
     */
    public void setFontFamily(int family){
        if(family < 0) return;
        runScript("NorsavioSheet.setFontFamily(" + family + ")");
    }

    public void setFontColor(String color){
        if(TextUtils.isEmpty(color)) return;
        runScript("NorsavioSheet.setFontColor(" + jsString(color) + ")");
    }

    public void setNextCell(){
        runScript("NorsavioSheet.setNextCell()");
    }

    public void setRangeMerge(){
        runScript("NorsavioSheet.setRangeMerge()");
    }

    public void getSheetData(){
        runScript("NorsavioSheet.getSheetData()");
    }

    public void setUnderline(){
        runScript("NorsavioSheet.setUnderline()");
    }

    public void setStrikeThrough(){
        runScript("NorsavioSheet.setStrikeThrough()");
    }

    /**
     * All three arguments must be present and span must not be negative; setRangeBorder("all", 1,
     * "#000000") sends NorsavioSheet.setRangeBorder("all",1,"#000000").
     */
    public void setRangeBorder(String type,int span,String color){
        if(TextUtils.isEmpty(type) || span < 0 || TextUtils.isEmpty(color)) return;
        runScript("NorsavioSheet.setRangeBorder(" + jsString(type) + "," + span + "," + jsString(color) + ")");
    }

    public void undo(){
        runScript("NorsavioSheet.undo()");
    }

    public void redo(){
        runScript("NorsavioSheet.redo()");
    }

    public void cancelRangeMerge(){
        runScript("NorsavioSheet.cancelRangeMerge()");
    }

    public void clearCell(){
        runScript("NorsavioSheet.clearCell()");
    }

    /**
     * Applies the same checks and double encoding as setCellImage.
     */
    public void replaceCellImage(String imageName,String base64){
        if(TextUtils.isEmpty(imageName) || TextUtils.isEmpty(base64)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runScript("NorsavioSheet.replaceCellImage(" + jsString(imageName) + ",'" + Base64.encodeToString(base64.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "')");
            }
        }).start();
    }

    public void deleteColumn(){
        runScript("NorsavioSheet.deleteColumn()");
    }

    public void deleteRow(){
        runScript("NorsavioSheet.deleteRow()");
    }

    public void formula(String name,String onlyKey){
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(onlyKey)) return;
        runScript("NorsavioSheet.formula(" + jsString(name) + "," + jsString(onlyKey) + ")");
    }

    /**
     * Here json goes as a quoted string literal rather than Base64, so the page receives the raw
     * text.
     */
    public void importData(String onlyKey, String json){
        if(TextUtils.isEmpty(onlyKey) || TextUtils.isEmpty(json)) return;
        runScript("NorsavioSheet.importData(" + jsString(onlyKey) + "," + jsString(json) + ")");
    }

    /**
     * maxCol must be 0 or 1. An insertCount of zero or less becomes 1, so insertColumn(1, 0) sends
     * NorsavioSheet.insertColumn(1,1).
     */
    public void insertColumn(int maxCol, int insertCount){
        if(maxCol != 0 && maxCol != 1) {
            return;
        }
        runScript("NorsavioSheet.insertColumn("+ maxCol +"," + (insertCount > 0 ? insertCount : 1) + ")");
    }

    /**
     * This follows the same rule as insertColumn: insertRow(0, 3) sends
     * NorsavioSheet.insertRow(0,3), and insertRow(2, 3) sends nothing.
     */
    public void insertRow(int mode, int insertCount){
        if(mode != 0 && mode != 1) {
            return;
        }
        runScript("NorsavioSheet.insertRow("+ mode +"," + (insertCount > 0 ? insertCount : 1) + ")");
    }

    public void loadScript(String json){
        if(TextUtils.isEmpty(json)) return;
        runScript("NorsavioSheet.loadScript(" + jsString(json) + ")");
    }

    /**
     * Negative indexes are dropped; 0 is accepted.
     */
    public void setSheetDelete(int index){
        if(index < 0) return;
        runScript("NorsavioSheet.setSheetDelete(" + index + ")");
    }

    public void setSheetIndex(int index){
        if(index < 0) return;
        runScript("NorsavioSheet.setSheetIndex(" + index + ")");
    }

    public void setEnter(){
        runScript("NorsavioSheet.setEnter()");
    }

    public void cancelEnter(){
        runScript("NorsavioSheet.cancelEnter()");
    }

    public void delCellImage(){
        runScript("NorsavioSheet.delCellImage()");
    }

    /**
     * Waits 100 ms before queueing. runScript adds further 100 ms steps while the page is still
     * loading, so the call arrives at least 100 ms after this returns.
     */
    public void scrollCell(){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                runScript("NorsavioSheet.scrollCell()");
            }
        }, 100);
    }

    /**
     * setSheetName(0, "Q1") sends NorsavioSheet.setSheetName(0,"Q1").
     */
    public void setSheetName(int index, String name){
        if(index < 0 || TextUtils.isEmpty(name)) return;
        runScript("NorsavioSheet.setSheetName(" + index + "," + jsString(name) + ")");
    }

    public void setThemeColor(String property, String color){
        if(TextUtils.isEmpty(property) || TextUtils.isEmpty(color)) return;
        runScript("NorsavioSheet.setThemeColor(" + jsString(property) + "," + jsString(color) + ")");
    }

}
