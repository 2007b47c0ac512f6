/*
 * Lists the event kinds as plain constants with no fields or methods, so each is known only by its
 * name.
 */
package com.syronor.gridwatch.Utils;

/**
 * Types of the events the app records and draws. toString is the plain name; drawMarkers compares
 * it ignoring case.
 */
public enum GridWatchEventType {
    USR_PLUGGED,
    USR_UNPLUGGED,
    GCM_PLUGGED,
    GCM_UNPLUGGED,
    GCM_USR_PLUGGED,
    GCM_USR_UNPLUGGED,
    GCM_WIFI_CHANGE,
    GCM_WD
}
