// Stand-in for android.device.scanner.configuration.Triggering of the Urovo scanner SDK (device firmware, which no
// registry serves): how a decode session of the built-in barcode scanner is started.
package android.device.scanner.configuration;

/**
 * Trigger modes of the built-in scanner: PULSE reads one code per trigger press, CONTINUOUS keeps reading.
 */
public enum Triggering {
    PULSE,
    CONTINUOUS
}
