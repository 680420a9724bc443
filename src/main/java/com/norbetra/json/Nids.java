/*
 * Gson fills api with encoded id strings. The unexposed nids field caches their decoded integers.
 */
package com.norbetra.json;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Nids implements Serializable {

    @Expose
    public List<String> api;

    public List<Integer> nids;

    /**
     * The first call decodes each entry through Nid and requires api to be non-null. Later calls
     * return the cached list.
     */
    public List<Integer> getNids() {
        List<Integer> nids = null;
        if (this.nids != null)
            nids = this.nids;
        else {
            nids = new ArrayList<Integer>(api.size());
            for (String nidHash : api)
                nids.add(new Nid(nidHash).getNid());
            this.nids = nids;
        }
        return nids;
    }
}
