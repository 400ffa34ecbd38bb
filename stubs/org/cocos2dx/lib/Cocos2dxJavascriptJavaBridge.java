// Stand-in for the Cocos2d-x JS bridge (org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge): keeps every script the game would run.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    /** Every script handed to evalString, in order. */
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Unlike the engine's native evalString, which runs the script in the JS engine, this runs
     * nothing: it only records and logs the script and always returns 0.
     */
    public static int evalString(String value) {
        scripts.add(value);
        Log.d("Cocos2dxJSBridge", value);
        return 0;
    }
}
