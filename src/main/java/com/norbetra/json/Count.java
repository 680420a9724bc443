/*
 * Holds four category totals that Gson fills as strings, and exposes each total as an int through
 * a shared parser.
 */
package com.norbetra.json;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Count implements Serializable {
    @Expose
    public String latifa;

    @Expose
    public String sher;

    @Expose
    public String sitata;

    @Expose
    public String sms;

    public int getLatifa() {
        return count(latifa);
    }

    public int getSher() {
        return count(sher);
    }

    public int getSitata() {
        return count(sitata);
    }

    public int getSms() {
        return count(sms);
    }

    /**
     * Integer.valueOf throws NumberFormatException for null or non-numeric text, so "12" gives 12,
     * while null or "abc" give 0.
     */
    private int count(String number) {
        int i = 0;
        try {
            i = Integer.valueOf(number);
        } catch (NumberFormatException e) {
        }
        return i;
    }

}
