/*
 * Names the server request parts and JSON response keys: the request URL is BASE_URL followed by
 * PARAM_DATE, PARAM_EQUAL and the date, and the content keys match the reflection column names.
 */
package org.evrivex.dgems.network;

public interface NetTag {
    public static final String BASE_URL = "http://www.reflections.example/subs2007/api/dgems.php?";
    public static final String PARAM_DATE = "date";
    public static final String PARAM_EQUAL = "=";

    public static final int STATUS_ERROR = 0;
    /**
     * Only STATUS_OK counts as success; any other value, not just STATUS_ERROR, makes the parser
     * read the error key.
     */
    public static final int STATUS_OK = 1;

    public static final String KEY_ERROR = "error";
    public static final String KEY_STATUS = "status";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SCRIPTURE = "scripture";
    public static final String KEY_GOSPEL_TEXT = "gospel_text";
    public static final String KEY_GOSPEL_POINTER_1 = "gospel_pointer_1";
    public static final String KEY_GOSPEL_POINTER_2 = "gospel_pointer_2";
    public static final String KEY_GOSPEL_POINTER_3 = "gospel_pointer_3";
    
}
