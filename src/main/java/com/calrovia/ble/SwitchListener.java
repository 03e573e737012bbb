/*
 * Single-method listener receiving a string and a boolean, so a lambda can implement it.
 */
package com.calrovia.ble;

public interface SwitchListener {

    void onChanged(String receiver, boolean syncOnChange);

}
