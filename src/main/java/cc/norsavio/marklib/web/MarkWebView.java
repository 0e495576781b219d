package cc.norsavio.marklib.web;

import app.text.TextAlignments;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * brief WebView
 */
public class MarkWebView extends MarkWebViewAbstract {

    public MarkWebView(Context context) {
        super(context);
    }

    public MarkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * brief 上传图片进度
     * @param id 图片id
     * @param progress 进度数据
     */
    public void uploadImageProgress(String id, int progress){
        if (TextUtils.isEmpty(id) || progress > 100 || progress < 0){
            return;
        }
        runJs("NorsavioMark.uploadImageProgress("+JSONObject.quote(id)+","+progress+")");
    }

    /**
     * brief 创建编辑器内容
     * @param content 内容
     * @param theme 主题
     * @param version 版本
     */
    public void create(String content, String theme, int version){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String md = "";
                String t = "";
                int v = version;
                if (!TextUtils.isEmpty(content)){
                    md = Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                }
                if (!TextUtils.isEmpty(theme)){
                    t = theme;
                }
                if (version > 2 || version < 0){
                    v = 0;
                }
                runJs("NorsavioMark.create("+JSONObject.quote(md)+","+JSONObject.quote(t)+","+v+")");
            }
        }).start();
    }

    /**
     * brief 获取html
     *
     * @see #getMarkdown()
     */
    public void getHTML(){
        runJs("NorsavioMark.getHTML()");
    }

    /**
     * brief 获取图片
     *
     * @see #getTEXT()
     * @see #getHTML()
     */
    public void getIMGS(){
        runJs("NorsavioMark.getIMGS()");
    }

    /**
     * brief 获取段落数据
     */
    public void getJSON(){
        runJs("NorsavioMark.getJSON()");
    }

    /**
     * brief 获取文本
     *
     * @see #getJSON()
     * @see #getIMGS()
     * @see #getHTML()
     * @see MarkWebView#getRangeText(int)
     * @see #getWordsNumber()
     */
    public void getMarkdown(){
        runJs("NorsavioMark.getMarkdown()");
    }

    /**
     * brief 获取文本
     *
     * @see #getIMGS()
     */
    public void getTEXT(){
        runJs("NorsavioMark.getTEXT()");
    }

    /**
     * brief 获取字数
     *
     * @see #getMarkdown()
     * @see MarkWebView#getRangeText(int)
     * @see #getTEXT()
     * @see #getHTML()
     */
    public void getWordsNumber(){
        runJs("NorsavioMark.getWordsNumber()");
    }

    /**
     * brief 获取光标
     */
    public void focus(){
        runJs("NorsavioMark.focus()");
    }

    /**
     * brief 获取选区内容
     * @param maxLength 长度
     *
     * @see #getIMGS()
     * @see #getTEXT()
     */
    public void getRangeText(int maxLength){
        runJs("NorsavioMark.getRangeTEXT("+maxLength+")");
    }

    /**
     * brief 插入图片
     * @param b64data 图片数据
     * @param imgName 图片名称
     *
     * @see #replaceImage(String, String)
     */
    public void insertImage(String b64data, String imgName){
        if (TextUtils.isEmpty(b64data) || TextUtils.isEmpty(imgName)){
            return;
        }
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String img = Base64.encodeToString(b64data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                        runJs("NorsavioMark.insertImage("+JSONObject.quote(img)+","+JSONObject.quote(imgName)+")");
                    }
                }
        ).start();
    }

    /**
     * brief 加载脚本
     * @param uuid 标记
     */
    public void loadScript(String uuid){
        if (TextUtils.isEmpty(uuid)){
            return;
        }
        runJs("NorsavioMark.loadScript("+JSONObject.quote(uuid)+")");
    }

    /**
     * brief 重做
     *
     * @see #undo()
     */
    public void redo(){
        runJs("NorsavioMark.redo()");
    }

    /**
     * brief 替换图片
     * @param b64data 图片数据
     * @param imgName 图片名称
     *
     * @see #insertImage(String, String)
     */
    public void replaceImage(String b64data, String imgName){
        if (TextUtils.isEmpty(b64data) || TextUtils.isEmpty(imgName)){
            return;
        }
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String img = Base64.encodeToString(b64data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                        runJs("NorsavioMark.replaceImage("+JSONObject.quote(img)+","+JSONObject.quote(imgName)+")");
                    }
                }
        ).start();
    }

    /**
     * brief
     *保存用户操作相关数据
     * @param versionId 版本id
     * @param websocketToken websocket token
     * @param user 用户信息
     */
    public void save(String versionId, Map<String, String> user, String websocketToken){
        if (TextUtils.isEmpty(versionId)){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userData = "";
                try {
                    if (user != null && user.size() > 0){
                        JSONObject jsonObject = new JSONObject(user);
                        userData = Base64.encodeToString(jsonObject.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    }
                    String w = "";
                    if (!TextUtils.isEmpty(websocketToken)){
                        w = websocketToken;
                    }
                    runJs("NorsavioMark.save("+JSONObject.quote(versionId)+","+JSONObject.quote(userData)+","+JSONObject.quote(w)+")");
                }catch (Exception e){
                }

            }
        }).start();
    }

    /**
     * brief 引用效果
     * &gt;
     *
     * @see #setHeadSize(int)
     */
    public void setBlockQuote(){
        runJs("NorsavioMark.setBlockQuote()");
    }

    /**
     * brief 加粗
     *
     * @see #setItalic()
     */
    public void setBold(){
        runJs("NorsavioMark.setBold()");
    }

    /**
     * brief 缩进
     *
     * @see #setHeight(int)
     * @see #setOutdent()
     */
    public void setIndent(){
        runJs("NorsavioMark.setIndent()");
    }

    /**
     * brief 设置斜体
     *
     * @see #setBold()
     */
    public void setItalic(){
        runJs("NorsavioMark.setItalic()");
    }

    /**
     * brief 插入线
     *
     * @see #setTaskList()
     */
    public void setLine(){
        runJs("NorsavioMark.setLine()");
    }

    /**
     * brief 设置背景色
     * @param backgroundColor 背景色
     *
     * @see #setFontColor(String)
     */
    public void setBackgroundColor(String backgroundColor){
        if (TextUtils.isEmpty(backgroundColor)){
            return;
        }
        runJs("NorsavioMark.setBackgroundColor("+JSONObject.quote(backgroundColor)+")");
    }

    /**
     * brief 设置文档是否可编辑
     * @param contenteditable 可编辑属性 0/1
     */
    public void setContenteditable(int contenteditable){
        if (contenteditable != 0 && contenteditable != 1){
            contenteditable = 1;
        }
        runJs("NorsavioMark.setContenteditable("+contenteditable+")");
    }

    /**
     * brief
     * 设置字体颜色
     * @param fontColor 16进制颜色
     * @see #setBackgroundColor(String)
     */
    public void setFontColor(String fontColor){
        if (TextUtils.isEmpty(fontColor)){
            return;
        }
        runJs("NorsavioMark.setFontColor("+JSONObject.quote(fontColor)+")");
    }

    /**
     * brief 设置文字大小
     * @param fontSize 文字大小
     *
     * @see #setHeadSize(int)
     */
    public void setFontSize(float fontSize){
        if (fontSize <= 0){
            return;
        }
        runJs("NorsavioMark.setFontSize("+fontSize+")");
    }

    /**
     * brief 设置 markdown 文档中的 # 加粗标题 等高亮
     * @param headSize markdown 格式 1-6
     * @see #setFontSize(float)
     */
    public void setHeadSize(int headSize){
        if (headSize < 0 || headSize > 6){
            headSize = 0;
        }
        runJs("NorsavioMark.setHeadSize("+headSize+")");
    }

    /**
     * brief 设置行间距
     * @param height 行间距大小
     * @see #setTaskList()
     */
    public void setHeight(int height){
        height = height <= 0 ? 0 : height;
        runJs("NorsavioMark.setHeight("+height+")");
    }

    /**
     * brief 设置文本对齐方式
     * @param justify 排列方式
     *
     * @see TextAlignments
     */
    public void setJustify(String justify){
        if (TextUtils.isEmpty(justify)){
            return;
        }
        if (!TextAlignments.ALIGNMENTS.contains(justify)){
            return;
        }
        runJs("NorsavioMark.setJustify("+JSONObject.quote(justify)+")");
    }

    /**
     * brief 设置占位符内容
     * @param str 占位符内容
     */
    public void setPlaceholder(String str){
        String ph = "";
        if (!TextUtils.isEmpty(str)){
            ph = str;
        }
        runJs("NorsavioMark.setPlaceholder("+JSONObject.quote(ph)+")");
    }

    /**
     * brief 设置有序列表
     *
     * @see #setTaskList()
     */
    public void setOrderedList(){
        runJs("NorsavioMark.setOrderedList()");
    }

    /**
     * brief 取消缩进
     *
     * @see #setIndent()
     */
    public void setOutdent(){
        runJs("NorsavioMark.setOutdent()");
    }

    /**
     * brief 设置删除线
     *
     * @see #setBold()
     * @see #setItalic()
     * @see #setUnderline()
     */
    public void setStrike(){
        runJs("NorsavioMark.setStrike()");
    }

    /**
     * brief 设置任务列表
     *
     * @see #setOrderedList()
     */
    public void setTaskList(){
        runJs("NorsavioMark.setTaskList()");
    }

    /**
     * brief 设置下划线
     *
     * @see #setItalic()
     */
    public void setUnderline(){
        runJs("NorsavioMark.setUnderline()");
    }

    /**
     * brief 设置无序列表
     *
     * @see #setTaskList()
     */
    public void setUnorderedList(){
        runJs("NorsavioMark.setUnorderedList()");
    }

    /**
     * brief 撤销
     *
     * @see #redo()
     */
    public void undo(){
        runJs("NorsavioMark.undo()");
    }

    /**
     * brief 插入html
     * @param html html内容
     * @param position 插入位置 0 光标处 / 1 文档末尾
     */
    public void insertHtml(String html, int position){
        if (TextUtils.isEmpty(html)){
            return;
        }
        runJs("NorsavioMark.insertHtml("+JSONObject.quote(html)+","+position+")");
    }

    /**
     * brief 插入链接
     * @param url 链接地址
     * @param text 链接文字
     */
    public void insertLink(String url, String text){
        if (TextUtils.isEmpty(url)){
            return;
        }
        runJs("NorsavioMark.insertLink("+JSONObject.quote(url)+","+JSONObject.quote(TextUtils.isEmpty(text) ? url : text)+")");
    }
}
