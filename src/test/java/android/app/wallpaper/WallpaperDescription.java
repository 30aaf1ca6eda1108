package android.app.wallpaper;

/**
 * Test-host stand-in, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this API 36
 * class in its members, and android-all 15 (SDK 35) lacks it, so WallpaperManager can't load under
 * Robolectric without it. Nothing here uses it.
 */
public final class WallpaperDescription {
}
