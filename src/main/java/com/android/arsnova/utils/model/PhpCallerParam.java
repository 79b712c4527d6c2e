/*
 * Holds the five members of one request body and serializes them with Gson. The fields are read by
 * reflection during toJson, so their names are the JSON keys and renaming one changes what is
 * sent.
 */
package com.android.arsnova.utils.model;

import com.google.gson.Gson;

/**
 * The body of a call to the PHP backend's dispatcher (index_xhr.php): which facade class and
 * method to run, with what. toJson gives the Gson form of this object:
 * {"phpClass": "...", "phpMethod": "...", "params": {...}, "files": ..., "value": "..."}, where
 * "params" is the Gson form of the parameter object, and null members are left out.
 */
public class PhpCallerParam {

    private String phpClass;
    private String phpMethod;
    private Object params;
    private Object files;
    private String value;

    /**
     * Leaves every field null, so toJson on it gives "{}".
     */
    public PhpCallerParam() {
    }

    /**
     * @param params an object whose attributes the method reads
     * @param files  anything else to send along, or null
     * @param value  a last string: the client version for reads, the new record's JSON for writes
     */
    public PhpCallerParam(String phpClass, String phpMethod, Object params, Object files, String value) {
        this.phpClass = phpClass;
        this.phpMethod = phpMethod;
        this.params = params;
        this.files = files;
        this.value = value;
    }

    public String toJson() {
        // A new default Gson on each call: field names are used as they are, and nulls are not
        // written.
        return new Gson().toJson(this);
    }
}
