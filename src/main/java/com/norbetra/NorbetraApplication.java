package com.norbetra;

import android.app.Application;

import com.norbetra.json.Node;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds, for the life of the process, the nodes loaded so far and the nids liked in this run.
 */
public class NorbetraApplication extends Application {

    private static final Map<Integer, Node> map = Collections.synchronizedMap(new HashMap<Integer, Node>());

    private static final Map<Integer, Boolean> likedNodes = Collections.synchronizedMap(new HashMap<Integer, Boolean>());

    public static Map<Integer, Node> getMap() {
        return map;
    }

    public static Map<Integer, Boolean> getLikedNodes() {
        return likedNodes;
    }
}
