// Stand-in for Weex's WXSDKInstance, one page: the renderer is a plain empty view, and
// callModule plays the page's script, calling a registered module's @JSMethod by name.
package com.taobao.weex;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WXSDKInstance {

    private final Context mContext;
    private final Map<String, WXModule> mModules = new HashMap<>();

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The bundle URL is ignored: this stub loads nothing and returns an empty FrameLayout, whereas
     * Weex loads and runs the page's bundle.
     */
    public View render(String bundleUrl) {
        return new FrameLayout(mContext);
    }

    public Object callModule(String module, String method, Object... args) throws Exception {
        WXModule instance = mModules.get(module);
        if (instance == null) {
            Class<? extends WXModule> type = WXSDKEngine.modules.get(module);
            if (type == null) {
                throw new IllegalArgumentException("no module " + module);
            }
            instance = type.getDeclaredConstructor().newInstance();
            instance.mWXSDKInstance = this;
            mModules.put(module, instance);
        }
        for (Method m : instance.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JSMethod.class)) {
                return m.invoke(instance, args);
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }
}
