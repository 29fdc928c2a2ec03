/*
 * Lists 22 call states, running from Idle through incoming and outgoing setup, connected, pausing,
 * resuming and updating states to End and Released.
 */
package app.ui;

public enum CallState
{
    Idle, 
    IncomingReceived,
    PushIncomingReceived,
    OutgoingInit,
    OutgoingProgress,
    OutgoingRinging,
    OutgoingEarlyMedia,
    Connected,
    StreamsRunning,
    Pausing,
    Paused,
    Resuming,
    Referred,
    Error,
    End,
    PausedByRemote,
    UpdatedByRemote,
    IncomingEarlyMedia,
    Updating,
    Released,
    EarlyUpdatedByRemote,
    EarlyUpdating;
}
