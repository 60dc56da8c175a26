/*
 * Holds one Begin and End pair as strings; nothing checks their format or that Begin comes before
 * End.
 */
package com.galrivio.softphone.entity;

/**
 * 类型所属：italkbbsoftphone的广告时间实体类。 相关说明：
 */
public class ShowAdvertDateList {
    private String Begin;
    private String End;

    public String getBegin() {
        return Begin;
    }

    public void setBegin(String begin) {
        Begin = begin;
    }

    public String getEnd() {
        return End;
    }

    public void setEnd(String end) {
        End = end;
    }
}
