// Stand-in for the app's shrunk name of fastjson's JSON.toJSONString; hands on to fastjson.
package com.alibaba.fastjson;

public class a_2 {

    public static String b(Object object) {
        return JSON.toJSONString(object);
    }
}
