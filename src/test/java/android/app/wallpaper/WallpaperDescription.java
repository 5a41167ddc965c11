package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which the SDK 35 jar lacks,
 * so WallpaperManager cannot load without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
