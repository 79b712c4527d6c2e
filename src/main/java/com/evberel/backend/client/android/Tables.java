/*
 * Names the backend tables. toString returns the lowercase label, so USER prints as "user" instead
 * of its constant name.
 */
package com.evberel.backend.client.android;

public enum Tables {
    INSTALLATION ("installation")
    , CONFIGURATION ("configuration")
    , DEVICE ("device")
    , EMAIL ("email")
    , USER ("user")
    ;

    private String label = "";

    Tables(String label){
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
