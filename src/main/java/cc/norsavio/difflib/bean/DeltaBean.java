/*
 * Holds four nullable values and renders them in toString as one JSON-style object, quoting string
 * values and leaving out v and c when they are null.
 */
package cc.norsavio.difflib.bean;

public class DeltaBean
{
    private Integer c;
    private Integer i;
    private String t;
    private Object v;

    /**
     * Only a String gets quotes; any other object, including numbers and booleans, goes through
     * String.valueOf, so 5 prints as 5 and "a" prints with quotes.
     */
    private String formatValue(Object value) { if (value instanceof String) { return "\"" + value + "\""; } else { return String.valueOf(value); } }
    public Integer getC() { return c; }
    public Integer getI() { return i; }
    public String getT() { return t; }
    public Object getV() { return v; }
    public void setC(Integer c) { this.c = c; }
    public void setI(Integer i) { this.i = i; }
    public void setT(String t) { this.t = t; }
    public void setV(Object v) { this.v = v; }
    /**
     * t and i are always written; for example t "ins", i 3, v null and c 2 give
     * {"t":"ins","i":3,"c":2}.
     */
    @Override public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"t\":\"").append(t).append("\",");
        sb.append("\"i\":").append(i);

        if (v != null)
        {
            sb.append(",");
            sb.append("\"v\":").append(formatValue(v));
        }

        if (c != null)
        {
            sb.append(",");
            sb.append("\"c\":").append(c);
        }

        sb.append("}");

        return sb.toString();
    }
}
