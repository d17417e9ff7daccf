package com.google.android.apps.muzei.event;

/**
 * EventBus event: The live wallpaper's stored grey amount changed (grey_amount).
 */
public class GreyAmountChangedEvent {
}
