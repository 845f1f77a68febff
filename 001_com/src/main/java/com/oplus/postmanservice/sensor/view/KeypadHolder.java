/*
 * Keeps a process-wide record of which hardware keys have been pressed, one boolean flag per key
 * group, in a lazily created singleton. setKeyPressed only ever sets flags to true, reset clears
 * all of them, and isKeyPressed reads them back by key code.
 */
package com.oplus.postmanservice.sensor.view;

import android.view.KeyEvent;

public class KeypadHolder {
    /**
     * Created on the first getInstance call, and since getInstance is synchronized, concurrent
     * first calls still share a single instance.
     */
    public static volatile KeypadHolder instance = null;
    /**
     * The flags are public and are read and written without locking.
     */
    public boolean homeKeyPressed = false;
    public boolean menuKeyPressed = false;
    public boolean backKeyPressed = false;
    public boolean powerKeyPressed = false;
    public boolean volumeUpKeyPressed = false;
    public boolean volumeDownKeyPressed = false;
    public boolean extraKeyPressed = false;

    public static synchronized KeypadHolder getInstance() {
        if (instance == null) {
            instance = new KeypadHolder();
        }
        return instance;
    }

    public void reset() {
        homeKeyPressed = false;
        menuKeyPressed = false;
        backKeyPressed = false;
        powerKeyPressed = false;
        volumeUpKeyPressed = false;
        volumeDownKeyPressed = false;
        extraKeyPressed = false;
    }

    /**
     * Key codes that map to no flag return false, the same answer as an unpressed key.
     */
    public boolean isKeyPressed(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                return homeKeyPressed;
            case KeyEvent.KEYCODE_MENU:
            // MENU and APP_SWITCH share menuKeyPressed, so a press of either makes both report
            // true.
            case KeyEvent.KEYCODE_APP_SWITCH:
                return menuKeyPressed;
            case KeyEvent.KEYCODE_BACK:
                return backKeyPressed;
            case KeyEvent.KEYCODE_POWER:
                return powerKeyPressed;
            case KeyEvent.KEYCODE_VOLUME_UP:
                return volumeUpKeyPressed;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return volumeDownKeyPressed;
            // vendor-specific key codes
            case 781:
            case 782:
                return extraKeyPressed;
            default:
                return false;
        }
    }

    /**
     * Unknown key codes are ignored. A repeated press leaves the flag true, so pressing twice has
     * the same effect as pressing once.
     */
    public void setKeyPressed(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                homeKeyPressed = true;
                break;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_APP_SWITCH:
                menuKeyPressed = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                backKeyPressed = true;
                break;
            case KeyEvent.KEYCODE_POWER:
                powerKeyPressed = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                volumeUpKeyPressed = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volumeDownKeyPressed = true;
                break;
            // vendor-specific key codes
            case 781:
            case 782:
                extraKeyPressed = true;
                break;
            default:
                break;
        }
    }
}
