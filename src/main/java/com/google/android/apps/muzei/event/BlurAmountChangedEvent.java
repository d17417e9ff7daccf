package com.google.android.apps.muzei.event;

/**
 * EventBus event: The live wallpaper's stored blur amount changed (blur_amount).
 */
public class BlurAmountChangedEvent {
}
