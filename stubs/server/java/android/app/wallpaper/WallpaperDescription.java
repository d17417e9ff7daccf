package android.app.wallpaper;

/**
 * Host stand-in, compiled with the tests and the start command only: Robolectric 4.18.1's
 * ShadowWallpaperManager names this SDK 36 class in its method signatures, and the SDK 35 runtime
 * has no such class, so WallpaperManager could not load. The app never uses it.
 */
public final class WallpaperDescription {
}
