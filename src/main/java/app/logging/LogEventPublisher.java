/*
 * Publishes each LogRequest as an encoded byte payload over a transport. The constructor
 * initializes TransportRuntime and wraps a proto-kind ComponentSupplier in Lazy. send() forces two
 * flags on the request's snapshot builder and copies it into a TaskSnapshot. It stores that
 * snapshot in the request's event holder, then encodes a LoggedEvent around the holder with the
 * encoder tables that EventEncoders.CONFIG fills in. The resulting bytes go to the transport at
 * very low priority.
 */
package app.logging;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import common.ThreePartHolder;
import encoding.EncodingException;
import encoding.ObjectEncoder;
import encoding.ValueEncoder;
import logs.LogRequest;
import transport.Destination;
import transport.Encoding;
import transport.Event;
import transport.Lazy;
import transport.Priority;
import transport.Transport;
import transport.TransportRuntime;

public final class LogEventPublisher implements EventLogger {
	public final ImageLoggingBuilder config;
	/**
	 * Wraps a kind-1 ComponentSupplier, so the transport it yields asks the factory for the proto
	 * encoding.
	 */
	public final Lazy lazyEncoder;

	public LogEventPublisher(Context context, ImageLoggingBuilder config) {
		this.config = config;
		Destination destination = Destination.INSTANCE;
		// Must come before getInstance() on the next line, which reads the runtime set up here.
		TransportRuntime.initialize(context);
		ThreePartHolder factory = TransportRuntime.getInstance().newFactory(destination);
		if (Destination.ENCODINGS.contains(new Encoding("json"))) {
			new Lazy(new ComponentSupplier(0, factory));
		}
		lazyEncoder = new Lazy(new ComponentSupplier(1, factory));
	}

	@Override
	public final void send(LogRequest request) {
		Transport transport = (Transport) lazyEncoder.get();
		EventEncoders encoders = EventEncoders.CONFIG;
		ThreePartHolder event = (ThreePartHolder) request.event;
		((TaskSnapshotBuilder) request.snapshotBuilder).connected = false;
		((TaskSnapshotBuilder) request.snapshotBuilder).attempted = Boolean.FALSE;
		// The connected and attempted flags were just forced to false on the caller's builder, so
		// every published snapshot reports both as false, whatever the caller set.
		TaskSnapshot taskSnapshot = new TaskSnapshot((TaskSnapshotBuilder) request.snapshotBuilder);
		// The snapshot travels as the event holder's first part, and LoggedEvent wraps that holder
		// below.
		event.first = taskSnapshot;
		try {
			// keeps the UTF-8 failure handler below valid for the compiler
			if (false) {
				throw (UnsupportedEncodingException) null;
			}
			EventEncoders.initialize();
			LoggedEvent loggedEvent = new LoggedEvent(event);
			// configure fills this holder: first with object encoders keyed by class, second with
			// value encoders, third with the fallback. Both maps are copied before the writer uses
			// them.
			ThreePartHolder encoderConfig = new ThreePartHolder(12);
			encoders.configure(encoderConfig);
			HashMap objectEncoders = new HashMap((HashMap) encoderConfig.first);
			HashMap valueEncoders = new HashMap((HashMap) encoderConfig.second);
			FallbackEncoder fallbackEncoder = (FallbackEncoder) encoderConfig.third;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				EventProtoWriter writer = new EventProtoWriter(out, objectEncoders, valueEncoders, fallbackEncoder);
				// If no encoder is registered for LoggedEvent, the EncodingException escapes
				// send(), and nothing reaches the transport.
				ValueEncoder encoder = (ObjectEncoder) objectEncoders.get(LoggedEvent.class);
				if (encoder == null) {
					throw new EncodingException("No encoder for ".concat(String.valueOf(LoggedEvent.class)));
				}
				encoder.encode(loggedEvent, writer);
			} catch (IOException ignored) {}
			transport.send(new Event(out.toByteArray(), Priority.VERY_LOW));
		} catch (UnsupportedEncodingException e) {
			throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e);
		}
	}
}
