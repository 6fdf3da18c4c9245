package com.game.two.legend.ninja.warrior;

import com.obralix.AdmobHelper;
import com.obralix.IapHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher: the engine's activity, whose lifecycle reaches the ad and purchase bridges.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AdmobHelper.resume();
        IapHelper.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdmobHelper.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdmobHelper.destroy();
        IapHelper.destroy();
    }
}
