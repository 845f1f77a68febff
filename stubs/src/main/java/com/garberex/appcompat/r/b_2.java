/*
 * Stand-in for the vendor UI library's version helper under its shrunk class name: a() is
 * COUIVersionUtil.c(), the version code of the phone's UI system.
 */
package com.garberex.appcompat.r;

import com.garberex.appcompat.version.COUIVersionUtil;

public class b_2 {
    public static int a() {
        return COUIVersionUtil.c();
    }
}
