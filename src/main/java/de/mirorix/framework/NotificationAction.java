/*
 * Three constants, PAUSE, PLAY and STOP, naming actions for notifications.
 */
package de.mirorix.framework;

public enum NotificationAction {
    PAUSE,
    PLAY,
    STOP
}
