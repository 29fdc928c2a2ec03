package app.logging;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class LogEventPublisher implements EventLogger {
	public final ImageLoggingBuilder config;
	public final g4.n_2 lazyEncoder;

	/**
	 * Only the proto supplier (kind 1) is kept; send obtains its transport from it.
	 */
	public LogEventPublisher(Context context, ImageLoggingBuilder config) {
		this.config = config;
		n1.a_2 destination = n1.a_2.e;
		p1.h_2.b(context);
		androidx.fragment.app.f factory = p1.h_2.a().c(destination);
		if (n1.a_2.d.contains(new m1.b("json"))) {
			new g4.n_2(new ComponentSupplier(0, factory));
		}
		lazyEncoder = new g4.n_2(new ComponentSupplier(1, factory));
	}

	/**
	 * Writes false into the caller's builder for connected and attempted before snapshotting, so
	 * every sent snapshot reports both as false.
	 */
	@Override
	public final void send(androidx.emoji2.text.r_2 request) {
		p1.g_2 transport = (p1.g_2) lazyEncoder.get();
		EventEncoders encoders = EventEncoders.CONFIG;
		androidx.fragment.app.f event = (androidx.fragment.app.f) request.b;
		((TaskSnapshotBuilder) request.c).connected = false;
		((TaskSnapshotBuilder) request.c).attempted = Boolean.FALSE;
		TaskSnapshot taskSnapshot = new TaskSnapshot((TaskSnapshotBuilder) request.c);
		event.b = taskSnapshot;
		try {
			// keeps the UTF-8 failure handler below valid for the compiler
			if (false) {
				throw (UnsupportedEncodingException) null;
			}
			EventEncoders.initialize();
			LoggedEvent loggedEvent = new LoggedEvent(event);
			androidx.fragment.app.f encoderConfig = new androidx.fragment.app.f(12);
			encoders.configure(encoderConfig);
			// Copied, so the writer does not share map instances with encoderConfig.
			HashMap objectEncoders = new HashMap((HashMap) encoderConfig.b);
			HashMap valueEncoders = new HashMap((HashMap) encoderConfig.c);
			FallbackEncoder fallbackEncoder = (FallbackEncoder) encoderConfig.d;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				EventProtoWriter writer = new EventProtoWriter(out, objectEncoders, valueEncoders, fallbackEncoder);
				// Looked up by the exact class LoggedEvent; without an entry nothing is written or
				// sent.
				i4.a_2 encoder = (i4.d_2) objectEncoders.get(LoggedEvent.class);
				if (encoder == null) {
					throw new i4.b("No encoder for ".concat(String.valueOf(LoggedEvent.class)));
				}
				encoder.a(loggedEvent, writer);
			} catch (IOException ignored) {}
			// Also reached after an IOException, sending whatever bytes were written; priority is
			// VERY_LOW.
			transport.a(new m1.a_2(out.toByteArray(), m1.c_2.VERY_LOW));
		} catch (UnsupportedEncodingException e) {
			throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e);
		}
	}
}
