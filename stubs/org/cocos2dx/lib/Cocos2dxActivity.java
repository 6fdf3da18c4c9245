// Stand-in for the Cocos2d-x engine's activity, which is not part of this project: it holds the GL
// view in a FrameLayout and runs GL-thread work at once, as there is no GL thread here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    private static Cocos2dxActivity sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(new Cocos2dxGLSurfaceView(this));
        setContentView(frameLayout);
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
