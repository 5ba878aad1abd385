/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.htc.lockscreen.wallpaper.sina;

class SinaWallpaperReceiver$1 {}
