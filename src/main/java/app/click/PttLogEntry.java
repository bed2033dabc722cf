/*
 * In-memory form of one ptt_log row, one field per column.
 */
package app.click;

public class PttLogEntry {
    public int id;
    public int event;
    public long date;
    public long duration;
    public String uri;
    public String name;
    public int callType;
}
