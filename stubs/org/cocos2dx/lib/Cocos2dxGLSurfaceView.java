// Stand-in for the Cocos2d-x engine's GL view (libcocos2dx): no engine and no renderer; it takes
// the keys the engine handles and keeps which of them are held down.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Set;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView instance;
    /**
     * The engine keys now held down.
     */
    public final Set<Integer> keysDown = new HashSet<>();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isEngineKey(keyCode)) {
            return super.onKeyDown(keyCode, event);
        }
        keysDown.add(keyCode);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isEngineKey(keyCode)) {
            return super.onKeyUp(keyCode, event);
        }
        keysDown.remove(keyCode);
        return true;
    }

    /**
     * The keys the game reads: back, menu, the D-pad and enter; the rest stay with the system.
     */
    private static boolean isEngineKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return true;
            default:
                return false;
        }
    }
}
