/*
 * Decodes an id string to an integer: drop the first character, reverse, turn Z into D, read as
 * hexadecimal and add 2.
 */
package com.norbetra.json;

import java.io.Serializable;

public class Nid implements Serializable {

    public String nid;

    public Nid(String nid) {
        this.nid = nid;
    }

    /**
     * Each step overwrites nid. For example, "aZ1" becomes "Z1", then "1Z", then "1D", which is 29
     * in hex and yields 31. Any error from parsing gives -1.
     */
    public Integer getNid() {
        nid = nid.substring(1);
        nid = reverse();
        nid = replace();
        int i = -1;
        try {
            i = Integer.parseInt(nid, 16);
            i += 2;
        } catch (Exception e) {
            e.printStackTrace();
            i = -1;
        }
        return i;
    }

    private String reverse() {
        StringBuilder sb = new StringBuilder(nid);
        return sb.reverse().toString();
    }

    private String replace() {
        return nid.replace("Z", "D");
    }
}
