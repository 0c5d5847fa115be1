package com.atmarkplant.cocos2dx.jni;

/**
 * Calls into the game's C++, which implements these methods.
 */
public class AndroidJNI {
    /**
     * These are native methods, so a renamed method or package no longer links to its C++ side.
     */
    public static native void getDownloadPercentage(String percentage);

    public static native void downLoadCancelCallback(boolean cancelled);

    public static native void getMorePath(String path);
}
