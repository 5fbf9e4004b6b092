// Stand-in for Weex's JSCallback: the page script's function that a module answers.
package com.taobao.weex.bridge;

public interface JSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
