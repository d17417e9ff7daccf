package com.google.android.apps.muzei.event;

/**
 * EventBus event: The live wallpaper's stored dim amount changed (dim_amount).
 */
public class DimAmountChangedEvent {
}
