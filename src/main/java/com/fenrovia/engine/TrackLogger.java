/*
 * Collects timestamped position records as LogEntry objects and writes them out as comma-separated
 * text lines. It can append only the newest record to a file, or rewrite the file with a header
 * followed by every record. Each line's time column uses timeFormat. logReference attaches a
 * reference point to the most recent record, so it must come after an addRecord call.
 */
package com.fenrovia.engine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class TrackLogger {
    private List records = new ArrayList();
    public String timeFormat = "hh:mm:ss.SSS";
    /** 清空目前的所有軌跡記錄 */
    public void clear(){records.clear();}
    /** 加入指定經緯度的軌跡座標記錄 */
    public void addRecord(double a_Lat, double a_Lng){records.add(new LogEntry(this,a_Lat,a_Lng));}
    /** Logs a reference point with the last record added, written after its position. */
    public void logReference(GeoPoint a_Ref){((LogEntry) records.get(records.size() - 1)).reference = a_Ref;}
    /** 將最後一筆軌跡記錄附加到指定檔案後 */
    public void appendLastRecord(File a_File) {
        StringBuilder a_L = new StringBuilder();
        // With no records, an empty string is still written, so the file is created if absent but
        // gains no bytes.
        if( records.size() > 0 ) {a_L.append(((LogEntry) records.get(records.size() - 1)).format(timeFormat));}
        try {
            // Opened in append mode; exceptions are caught and ignored, so the caller gets no
            // signal when a write fails.
            FileOutputStream a_W = new FileOutputStream(a_File, true);
            try { a_W.write(a_L.toString().getBytes()); } finally { a_W.close(); }
        } catch (FileNotFoundException a_Er1) {
        } catch (IOException a_Er2) {}
    }
    /** 以指定標頭覆寫軌跡記錄檔 */
    public void overwriteWithHeader(File a_File, String a_HSt) {
        // The header comes first and ends with CRLF, like each record line.
        StringBuilder a_L = new StringBuilder(a_HSt + "\r\n");
        ListIterator a_Ix = records.listIterator();
        while( a_Ix.hasNext() ){ LogEntry a_En = (LogEntry) a_Ix.next(); a_L.append(a_En.format(timeFormat)); }
        try {
            // Deleting the file and then opening it in append mode amounts to overwriting it;
            // getBytes uses the platform's default charset.
            a_File.delete();
            FileOutputStream a_W = new FileOutputStream(a_File, true);
            try { a_W.write(a_L.toString().getBytes()); } finally { a_W.close(); }
        } catch (FileNotFoundException a_Er1) {
        } catch (IOException a_Er2) {}            
    }
 }
