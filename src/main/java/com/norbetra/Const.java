/*
 * Shared constants: preference keys, server endpoint URLs built from one base URL, and four
 * content categories, each with a numeric code and a string name. The numeric codes do not follow
 * declaration order, since sitata is 3 and sher is 4.
 */
package com.norbetra;

public interface Const {
    String PREFS_NAME = "norbetra_prefs";
    String INSTALL_DATE = "install_date";

    String URL = "http://app-server.example/";
    String API = URL + "api/";
    String API_COUNT = API + "count";
    String API_NODE = API + "node/";
    String API_PLUS1 = API + "plus1/";
    String API_COUNT_NEW = API + "count/new/";
    String API_POPULAR = API + "popular/";
    final String API_ADD_NEW = API + "add/";

    final String TYPE = "TYPE";
    final int TYPE_LATIFA = 1;
    final int TYPE_SMS = 2;
    final int TYPE_SHER = 4;
    final int TYPE_SITATA = 3;
    final String _TYPE_LATIFA = "latifa";
    final String _TYPE_SMS = "sms";
    final String _TYPE_SHER = "sher";
    final String _TYPE_SITATA = "sitata";

    final String SORTING = "SORTING";
    final String SORT_RATE = "SORT_RATE";
    final String SORT_SANA = "SORT_SANA";

    final String LAST_UPDATE = "LAST_UPDATE";

}
