package org.fenrenex.logging;

/**
 * Log levels in ascending order of severity; Logger.isEnabled compares their ordinals.
 */
public enum LogLevel {
    /**
     * Keep this order: severity checks compare ordinals, so reordering changes which messages
     * pass.
     */
    DEBUG, INFO, WARN, ERROR, FATAL
}
