/*
 * Wraps one value as a string plus a type tag. Each constructor converts its argument to text and
 * picks the tag, and the setters can later replace either part.
 */
package com.evberel.backend.client.android;

import java.math.BigDecimal;
import java.util.Date;

public class StoreType {
    String value;
    String type;

    public static final String TYPE_BOOLEAN = "Boolean";
    public static final String TYPE_STRING = "String";
    public static final String TYPE_INTEGER = "Integer";
    public static final String TYPE_DATE = "Date";

    /**
     * A null Boolean becomes the text "null", because String.valueOf takes the Object overload
     * here.
     */
    public StoreType(Boolean value){
        this.value = String.valueOf(value);
        this.type  = TYPE_BOOLEAN;
    }

    public StoreType(Integer value){
        this.value = String.valueOf(value);
        this.type = TYPE_INTEGER;
    }

    public StoreType(String value){
        this.value = value;
        this.type = TYPE_STRING;
    }

    public StoreType(BigDecimal value){
        this.value = String.valueOf(value);
        this.type = StoreType.TYPE_INTEGER;
    }

    public StoreType(Date value){
        // getTime gives milliseconds, and integer division keeps whole seconds, so 1500 ms is
        // stored as "1". A null Date throws here.
        this.value = String.valueOf(value.getTime()/1000);
        this.type = StoreType.TYPE_DATE;
    }

    public String getType(){
        return this.type;
    }

    public String getValue(){
        return this.value;
    }

    /**
     * The tag is not checked against the four constants or the stored value.
     */
    public void setType(String type){
        this.type = type;
    }

    public void setValue(String value){
        this.value = value;
    }
}
