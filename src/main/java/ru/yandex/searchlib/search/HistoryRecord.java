/*
 * Holds one history entry as a class name, that item's JSON text and a date, which Jackson maps
 * through the annotated private fields. The empty constructor lets Jackson create an instance
 * before it fills the fields during reading.
 */
package ru.yandex.searchlib.search;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class HistoryRecord {
    @JsonProperty
    private String className;
    @JsonProperty
    private String json;
    @JsonProperty
    private Date date;

    public HistoryRecord(String className, String json, Date date) {
        this.className = className;
        this.json = json;
        this.date = date;
    }

    public HistoryRecord() { }

    public String getClassName() {
        return className;
    }

    public String getJson() {
        return json;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "HistoryRecord{" +
                "className='" + className + '\'' +
                ", json='" + json + '\'' +
                ", date=" + date +
                '}';
    }
}
