package app.telephony;

/**
 * The minimal call lifecycle this layer reports to Flutter.
 *
 * [TelecomConnection] and [CallStateCallback] map their respective
 * sources onto these four values before publishing.
 */
public enum CallState {
    /**
     * The lower-cased names are the wire strings sent to Flutter, e.g. HELD becomes "held".
     * Renaming a constant changes the wire value.
     */
    RINGING,
    ACTIVE,
    HELD,
    DISCONNECTED;
}
