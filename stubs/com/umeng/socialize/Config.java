// Stand-in for Umeng share's Config: which mini program version a share opens (0 release, 1 test, 2 preview).
package com.umeng.socialize;

public class Config {

    static int miniType = 0;

    public static void setMiniTest() {
        miniType = 1;
    }

    public static void setMiniPreView() {
        miniType = 2;
    }
}
