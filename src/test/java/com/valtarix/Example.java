package com.valtarix;

import org.junit.Test;

/** The README's start: the app starts, and its page makes a few calls through the Weex bridge. */
public class Example extends PageTest {

    @Test
    public void start() throws Exception {
        for (String method : new String[]{"getAppVersion", "networkIsConnected", "getWeexCacheSize"}) {
            Answer answer = new Answer();
            call(method, answer);
            // No assertions; the test fails only if an answer never comes within map()'s ten
            // second wait.
            System.out.println("tools." + method + " -> " + answer.map());
        }
    }
}
