/*
 * Removes comment markers from server text before it is parsed as JSON.
 */
package com.android.arsnova.utils.string;

public class StringUtil {

    /**
     * Drops the comment markers "/*" and "*&#47;" the servers wrap their JSON answers in, keeping the
     * text between them, e.g. "/*{\"a\":1}*&#47;" gives "{\"a\":1}". Null gives null.
     */
    public static String removeComments(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("/*", "").replace("*/", "").trim();
    }
}
