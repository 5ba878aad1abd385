package android.app.wallpaper;

/**
 * An Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in its methods.
 * Android 15 lacks it, so without this empty class WallpaperManager can't even be loaded under
 * Robolectric on SDK 35. Nothing uses it.
 */
public final class WallpaperDescription {
}
