/*
 * Mutable holder pairing a data request's command text with its parsed reply header and a finished
 * flag. The header is created with the instance, so it is never null unless replaced.
 */
package com.elvitec.android.aoyahealth.fitband.model;

/**
 * 一次 DATA=n 请求及其回复的数据头
 */
public class BandInstruction {
    public String command;
    public Header header = new Header();
    public boolean finished;

    public static class Header {
        public int type;
        public int remaining;
        public int subType;
        public int index;
        public int total;
        public byte checksum;
        public boolean hasMore;
        public boolean valid;
    }
}
