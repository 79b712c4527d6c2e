/*
 * Declares no operations; implementing it requires no methods.
 */
package com.quavomex.android.lib.parentalcontrol.io.contracts;

public interface UserContract {

}
