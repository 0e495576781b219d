package manager;

import cc.norsavio.sheetlib.view.SheetActionListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the sheet page's bridge messages into SheetActionListener calls on the open sheet screen.
 * Targets (data type): LOADED ({target, loaded}), READY (boolean), SHEETFLAGS (array),
 * SHEETINDEX (int), SHEETRENAME ({index, name}), SHEETREMOVED (int), MAXSHEET (int),
 * STYLES (object), SELECTION (object), SELECTRESET (boolean), CELLNAME (string),
 * CELLVALUE (string), EDITCELL (string), SHEETDATA ({data: [...]}), XLSXDATA (Base64 string),
 * ZOOM (number), SHEETZOOM ("BEGINSCALE" or "ENDSCALE").
 */
public class SheetManager {
    public static SheetManager instance;
    public SheetActionListener listener;

    public static SheetManager getInstance() {
        if (instance == null) {
            instance = new SheetManager();
        }
        return instance;
    }

    public void setOnSheetListener(SheetActionListener listener) {
        this.listener = listener;
    }

    /**
     * A null listener or a data value of the wrong type drops the message.
     */
    public void dispatch(String target, Object data) {
        SheetActionListener l = listener;
        if (l == null || target == null) {
            return;
        }
        try {
            switch (target) {
                case "LOADED":
                    l.onScriptLoaded(toObject(data));
                    break;
                case "READY":
                    l.onEditorReady(toBoolean(data));
                    break;
                case "SHEETFLAGS":
                    l.onSheetFlags(data instanceof JSONArray ? (JSONArray) data : new JSONArray(String.valueOf(data)));
                    break;
                case "SHEETINDEX":
                    l.setActiveTab(toNumber(data).intValue());
                    break;
                case "SHEETRENAME":
                    l.onSheetRenamed(toObject(data));
                    break;
                case "SHEETREMOVED":
                    l.onSheetRemoved(toNumber(data).intValue());
                    break;
                case "MAXSHEET":
                    l.setMaxSheetCount(toNumber(data).intValue());
                    break;
                case "STYLES":
                    l.onStyles(toObject(data));
                    break;
                case "SELECTION":
                    l.onSelection(toObject(data));
                    break;
                case "SELECTRESET":
                    l.onSelectionReset(toBoolean(data));
                    break;
                case "CELLNAME":
                    l.onCellName(toText(data));
                    break;
                case "CELLVALUE":
                    l.onCellValue(toText(data));
                    break;
                case "EDITCELL":
                    l.onEditCell(toText(data));
                    break;
                case "SHEETDATA":
                    l.loadSheetData(toObject(data));
                    break;
                case "XLSXDATA":
                    l.onXlsxData(toText(data));
                    break;
                case "ZOOM":
                    l.setZoom(toNumber(data).floatValue());
                    break;
                case "SHEETZOOM":
                    l.onScaleState(toText(data));
                    break;
            }
        } catch (Exception e) {
        }
    }

    private static JSONObject toObject(Object data) throws Exception {
        if (data == null || data == JSONObject.NULL) return null;
        return data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
    }

    private static Boolean toBoolean(Object data) {
        return data instanceof Boolean ? (Boolean) data : Boolean.valueOf(String.valueOf(data));
    }

    private static Number toNumber(Object data) {
        return data instanceof Number ? (Number) data : Double.valueOf(String.valueOf(data));
    }

    private static String toText(Object data) {
        return data == null || data == JSONObject.NULL ? "" : String.valueOf(data);
    }
}
