/*
 * One fetched content item, with its fields kept as Gson strings.
 */
package com.norbetra.json;

import com.google.gson.annotations.Expose;
import com.norbetra.Util;

import java.io.Serializable;

public class Node implements Serializable {
    @Expose
    public String author;

    @Expose
    public String body;

    @Expose
    public String likes;

    @Expose
    public String title;

    /**
     * Title and author are optional and are each set apart from the body by a blank line with CRLF
     * endings. The author is indented four spaces, for example "T\r\n\r\nB\r\n\r\n    A".
     */
    public String toMessage() {
        StringBuilder builder = new StringBuilder();
        if (!Util.isEmpty(title))
            builder.append(title).append("\r\n\r\n");
        builder.append(body);
        if (!Util.isEmpty(author))
            builder.append("\r\n\r\n    ").append(author);
        return builder.toString();
    }
}
