/*
 * Lists three transport protocols: UDP, TCP and TLS.
 */
package app.ui;

public enum TransportType {
    UDP,
    TCP,
    TLS,
}
