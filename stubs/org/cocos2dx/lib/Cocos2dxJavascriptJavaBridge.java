/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge: it stands for the game's script, which is
 * not here. Each line it is asked to evaluate is printed and kept for reading.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> sEvaluated = new CopyOnWriteArrayList<String>();

    public static int evalString(String value) {
        System.out.println("[script] " + value);
        sEvaluated.add(value);
        return 0;
    }

    /** Every line evaluated so far, oldest first. */
    public static List<String> evaluated() {
        return sEvaluated;
    }
}
