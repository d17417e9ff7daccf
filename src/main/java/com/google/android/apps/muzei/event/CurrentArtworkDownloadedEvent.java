package com.google.android.apps.muzei.event;

/**
 * EventBus event: a new image for the live wallpaper is in place at
 * WallzWallpaperService.getPathSelected(). Posted sticky.
 */
public class CurrentArtworkDownloadedEvent {
}
