package com.ais.constants;

import org.cocos2dx.lib.AISCommon;

public class Config {
    /**
     * Run settings of this build. This is a release build, so the consent form gets no test
     * device and no forced EEA geography.
     */
    public static void init() {
        // A static flag; any code that runs later in the process reads this value.
        AISCommon.enableGDPR = false;
    }
}
