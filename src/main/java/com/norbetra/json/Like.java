/*
 * Gson target for a plus-one reply, which carries one exposed integer.
 */
package com.norbetra.json;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Like implements Serializable {
    @Expose
    public Integer value;
}
