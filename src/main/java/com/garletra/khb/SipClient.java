/*
 * Keeps one SIP line and at most one tracked outgoing call for the app, serialising most SIP work
 * on a single-thread scheduled executor whose thread createThread records as sipThread. initialize
 * hooks audio and network callbacks and queues startStack; registerAccount and the refresh timer
 * send REGISTER through sendRegister, and the stack's callbacks hand responses, timeouts and BYEs
 * back to that executor before touching Call or registration state. A generation counter tags
 * registration steps, so work queued before unregister or a new registration is dropped. Call
 * states leave through report to listeners on the main handler, and release resets the audio route
 * and applies a network reset held back during the call.
 */
package com.garletra.khb;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.dispatch.SingleTargetTask;

import app.dispatch.UiDispatchTask;
import app.support.AudioGainPrefs;
import app.ui.AccountConfig;
import app.ui.AudioRoute;
import app.ui.AudioRouteCallback;
import app.ui.CallSnapshot;
import app.ui.CallState;
import app.ui.DispatchTask;
import app.ui.DnsChangeCallback;
import app.ui.Endpoint;
import app.ui.RefreshState;
import app.ui.SipRegisterTask;
import app.ui.Route;
import app.ui.RouteResolver;
import app.ui.ScoAudioReceiver;
import app.ui.SipTask;
import app.ui.SipThreadFactory;
import app.ui.TransportType;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.ui.SipCallListener;

/**
 * The app's SIP client on JAIN-SIP: the Workbench's line (REGISTER with digest auth, kept refreshed),
 * its outgoing calls (INVITE, CANCEL before the answer, BYE after) and the call's audio output route.
 * The stack and all SIP state live on one thread (createThread); listeners hear each call state on the
 * main thread. No media is carried: a connected call's recording is the call's length of silence.
 */
public final class SipClient implements SipListener {
    /**
     * The single instance; it is also the SipListener that ensureProvider adds to each provider it
     * creates.
     */
    public static final SipClient INSTANCE = new SipClient();
    static final String TAG = "SipClient";
    /**
     * Requested registration lifetime in seconds; a success schedules the refresh at three
     * quarters of what the server grants, so a granted 300 gives a refresh after 225 s.
     */
    static final int EXPIRES = 300;
    /**
     * Rate used by writeRecording to turn connected time into 16-bit samples, and written into the
     * WAV header.
     */
    static final int SAMPLE_RATE = 8000;

    public static Handler main = new Handler(Looper.getMainLooper());
    /**
     * The line to register; startStack sends it if it was set before the stack came up, startCall
     * and the INVITE auth retry read it, updateNetwork re-registers it, and unregister sets it to
     * null.
     */
    public static volatile AccountConfig account;
    /**
     * Registration generation: unregister increments it on the SIP thread, and dispatch runs a
     * tagged step only when its value still matches, so a refresh or response step from an older
     * registration does nothing.
     */
    public static int generation;
    /**
     * Set only after stack.start succeeds; failStartup clears it, and isReadyForCalls and
     * startCall require it.
     */
    public static volatile boolean ready;
    public static volatile String startupError;
    /**
     * Last registration state reported through setRegistration; isRegistered, isConnecting and
     * unregister decide from it.
     */
    public static volatile RefreshState lastState = RefreshState.None;
    public static volatile Network network;
    public static volatile String[] dns = new String[0];
    /**
     * When true, release clears it and calls updateNetwork(true), so the provider is rebuilt after
     * the call instead of during it.
     */
    public static volatile boolean networkResetPending;

    static Context context;
    static ScheduledThreadPoolExecutor executor;
    static volatile Thread sipThread;
    static SipStackImpl stack;
    static SipProvider provider;
    static HeaderFactoryImpl headers;
    static MessageFactoryImpl messages;
    static AddressFactoryImpl addresses;
    /**
     * Local IP address the current provider listens on; ensureProvider compares against it to
     * decide whether to rebuild, and startCall writes it into the SDP.
     */
    static String localHost;
    /**
     * Call-ID shared by successive REGISTERs of one binding; null makes the next sendRegister draw
     * a new one and restart regCseq at 0, so its first request carries CSeq 1.
     */
    static String regCallId;
    /**
     * Incremented before each REGISTER: first request 1, its challenged retry 2, the first refresh
     * 3.
     */
    static long regCseq;
    /**
     * From tag reused by every REGISTER this process sends: the first eight characters of a random
     * UUID.
     */
    static final String regTag = UUID.randomUUID().toString().substring(0, 8);
    /**
     * The pending re-REGISTER; cancelRefresh cancels it and sets this to null.
     */
    static ScheduledFuture<?> refresh;
    /**
     * Copy-on-write so report can iterate on the main thread while listeners are added or removed
     * from other threads.
     */
    static final List<SipCallListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The latest call, kept after it ends so trackedCall still reports its final state;
     * hasLiveSipCall checks that state.
     */
    static volatile Call call;
    /**
     * Incremented before use, so the first call's id is 1.
     */
    static long nextCallId;
    static volatile String selectedRouteId;
    /**
     * Device id of a Bluetooth route waiting for its SCO link before Android 12; finishPendingSco
     * turns SCO on and clears it.
     */
    static volatile String pendingSco;
    /**
     * These defaults match the fallbacks that initialize passes to AudioGainPrefs.
     */
    static volatile float playbackGain = 2.0f;
    static volatile float micGain = 1.4f;

    /** One outgoing call; its fields change on the SIP thread only. */
    static final class Call {
        final long id;
        final String recordingPath;
        /**
         * Volatile so trackedCall, hasLiveSipCall and snapshot, which may run off the SIP thread,
         * see the state report last wrote.
         */
        volatile CallState state = CallState.Idle;
        /**
         * reason, code and phrase are set only by fail and travel to listeners in each snapshot.
         */
        String reason;
        Integer code;
        String phrase;
        /**
         * The current INVITE transaction; the auth retry replaces it, and sendCancel builds its
         * CANCEL from it.
         */
        ClientTransaction invite;
        /**
         * Set on a 2xx; hangUp sends BYE only when this and connectedAtNanos are both set.
         */
        Dialog dialog;
        /**
         * True once a 1xx arrived for the current INVITE, the point from which sendCancel may run;
         * the auth retry resets it because the new transaction has had none.
         */
        boolean provisional;
        /**
         * Set by hangUp before the answer: a later 1xx sends CANCEL, a 2xx gets an immediate BYE,
         * and a final failure ends the call as hung up rather than as an error.
         */
        boolean cancelRequested;
        /**
         * Allows one digest retry per call; a second 401 or 407 fails the call.
         */
        boolean authed;
        /**
         * System.nanoTime at the 2xx; zero means never connected, which skips the recording and
         * lets a timeout end the call.
         */
        long connectedAtNanos;

        Call(long id, String recordingPath) {
            this.id = id;
            this.recordingPath = recordingPath;
        }

        /**
         * Copies the current fields into a CallSnapshot, so a notification posted to the main
         * thread carries the state of that moment even if the call moves on.
         */
        CallSnapshot snapshot() {
            return new CallSnapshot(id, state, reason, code, phrase);
        }
    }

    /** What a REGISTER was sent for: its line, the generation it belongs to and its expiry. */
    static final class Registration {
        /**
         * Generation current when the REGISTER was sent; processResponse and processTimeout run
         * their follow-ups only through step with this value.
         */
        final int generation;
        final AccountConfig config;
        /**
         * Zero marks an unregister: its failures are not reported and a success schedules no
         * refresh.
         */
        final int expires;
        /**
         * True when this REGISTER already carried credentials, so a further challenge counts as a
         * refusal.
         */
        final boolean authed;

        Registration(int generation, AccountConfig config, int expires, boolean authed) {
            this.generation = generation;
            this.config = config;
            this.expires = expires;
            this.authed = authed;
        }
    }

    private SipClient() {
    }

    // ---- start ----

    public static void initialize(Context ctx) {
        // The application context, so the static field does not hold on to whichever component
        // called.
        context = ctx.getApplicationContext();
        AudioManager audio = context.getSystemService(AudioManager.class);
        // Each call adds another audio-device callback, SCO receiver and network callback; the
        // executor and stack below start only while executor is still null.
        audio.registerAudioDeviceCallback(new AudioRouteCallback(), main);
        context.registerReceiver(new ScoAudioReceiver(), new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        context.getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(new DnsChangeCallback());
        applyAudioGains(AudioGainPrefs.getAudioGain(context, "customer", 2.0f), AudioGainPrefs.getAudioGain(context, "mic", 1.4f));
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(1, new SipThreadFactory());
            // startStack is the executor's first task, so later SIP work queued on it runs after
            // the stack exists.
            executor.execute(SipClient::startStack);
        }
    }

    /**
     * Names the thread, marks it daemon so it does not keep the process alive, and records it in
     * sipThread so onSip can tell when it is already on that thread.
     */
    public static Thread createThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "sip-core");
        thread.setDaemon(true);
        sipThread = thread;
        return thread;
    }

    static void startStack() {
        try {
            Properties props = new Properties();
            // A random suffix gives each stack a distinct name.
            props.setProperty("javax.sip.STACK_NAME", "khb-sipclient-" + UUID.randomUUID());
            props.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
            stack = new SipStackImpl(props);
            headers = new HeaderFactoryImpl();
            messages = new MessageFactoryImpl();
            addresses = new AddressFactoryImpl();
            stack.start();
            // Cleared before ready is raised, so failStartup reports a fresh message only for a
            // new failure.
            startupError = null;
            ready = true;
            // A line registered before the stack was up goes out now.
            AccountConfig pending = account;
            // registerAccount only queues the REGISTER behind this task, so it goes out once
            // startStack returns.
            if (pending != null) registerAccount(pending);
        } catch (Throwable e) {
            Log.e(TAG, "sip stack start failed", e);
            startupError = "通话组件启动失败：" + e.getMessage();
            // On failure ready stays false and a task is posted to the main thread.
            main.post(new SipTask(0));
        }
    }

    /**
     * Marks the client not ready and reports Failed with the stored startup message, or a generic
     * one when none was stored.
     */
    public static void failStartup() {
        ready = false;
        setRegistration(RefreshState.Failed, startupError == null ? "通话组件启动失败" : startupError);
    }

    /** Runs the work on the SIP thread and waits, so its exceptions reach the caller. */
    static <T> T onSip(Callable<T> work) {
        try {
            // Running inline on the SIP thread avoids the single executor thread waiting on a task
            // queued behind itself.
            if (Thread.currentThread() == sipThread) return work.call();
            // Waits at most ten seconds; a timeout lands in the generic Exception branch and
            // becomes an IllegalStateException while the task stays queued.
            return executor.submit(work).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Unwraps the task's failure, so a caller sees, for example, startCall's
            // IllegalStateException with its own message; checked causes are wrapped.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause.getMessage(), cause);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs a posted step only while the registration it belongs to is still the current one. */
    public static void dispatch(int gen, Function body) {
        // body must be a zero-argument Kotlin function; any other Function throws
        // ClassCastException here.
        if (gen == generation) ((Function0<?>) body).invoke();
    }

    /** A step for the SIP thread that runs only while registration generation gen is the current one. */
    static DispatchTask step(int gen, Runnable body) {
        // Wraps the Runnable as a Kotlin Function0 returning Unit, the form dispatch invokes.
        return new DispatchTask(gen, (Function0<Unit>) () -> {
            body.run();
            return Unit.INSTANCE;
        });
    }

    // ---- registration ----

    public static Endpoint parseServer(String server) {
        String rest = server.trim();
        String transport = null;
        String lower = rest.toLowerCase(Locale.ROOT);
        if (lower.startsWith("sips:")) {
            transport = "TLS";
            rest = rest.substring(5);
        } else if (lower.startsWith("sip:")) {
            rest = rest.substring(4);
        }
        int semicolon = rest.indexOf(';');
        if (semicolon >= 0) {
            for (String param : rest.substring(semicolon + 1).split(";")) {
                // A transport parameter overrides the TLS implied by sips:, and the last one
                // listed wins.
                if (param.toLowerCase(Locale.ROOT).startsWith("transport=")) transport = param.substring(10).toUpperCase(Locale.ROOT);
            }
            rest = rest.substring(0, semicolon);
        }
        // indexOf returns -1 without an @, so adding one keeps the whole string.
        rest = rest.substring(rest.indexOf('@') + 1);
        Integer port = null;
        // A non-numeric suffix still gets cut off: "host:abc" gives host "host" with port null.
        int colon = rest.lastIndexOf(':');
        if (colon >= 0) {
            try {
                port = Integer.valueOf(rest.substring(colon + 1));
            } catch (NumberFormatException e) {
                port = null;
            }
            rest = rest.substring(0, colon);
        }
        return new Endpoint(rest.trim(), port, transport);
    }

    /**
     * Trimmed and case-insensitive, so " tls" gives TLS; any other name gives null.
     */
    public static TransportType parseTransport(String name) {
        switch (name.trim().toUpperCase(Locale.ROOT)) {
            case "UDP":
                return TransportType.UDP;
            case "TCP":
                return TransportType.TCP;
            case "TLS":
                return TransportType.TLS;
            default:
                return null;
        }
    }

    /** Checks the line and registers it (SipRegisterTask, on the SIP thread); a bad line throws. */
    public static void register(AccountConfig config, boolean force) {
        // Blocks the caller for up to ten seconds when called off the SIP thread.
        onSip(() -> {
            new SipRegisterTask(config, force).run();
            return null;
        });
    }

    /**
     * Cancels any refresh and forgets the REGISTER Call-ID so a fresh binding starts, then queues
     * sendRegister tagged with the current generation; if unregister increments the generation
     * first, the step does nothing.
     */
    public static void registerAccount(AccountConfig config) {
        cancelRefresh();
        regCallId = null;
        executor.execute(step(generation, () -> sendRegister(config, EXPIRES, null)));
    }

    /**
     * Stores the state and posts it only to listeners that are WorkbenchActivity instances; other
     * listeners hear call states only.
     */
    public static void setRegistration(RefreshState state, String message) {
        lastState = state;
        Log.i(TAG, "registration " + state + " " + message);
        for (SipCallListener listener : listeners) {
            if (listener instanceof WorkbenchActivity) main.post(new UiDispatchTask(state, 23, listener));
        }
    }

    public static boolean isRegistered() {
        // Refreshing counts as registered, so calls stay allowed while a re-REGISTER is in flight.
        return lastState == RefreshState.Ok || lastState == RefreshState.Refreshing;
    }

    public static boolean isConnecting() {
        return lastState == RefreshState.Progress;
    }

    public static boolean isReadyForCalls() {
        return ready && isRegistered();
    }

    /**
     * On the SIP thread: clears the line, increments the generation so queued steps and the
     * pending refresh are dropped, and sends Expires 0 only if the line was registered.
     */
    public static void unregister() {
        executor.execute(() -> {
            AccountConfig config = account;
            boolean registered = isRegistered();
            account = null;
            generation += 1;
            cancelRefresh();
            // This request is tagged with the new generation, so its reply still reaches
            // onRegisterResponse: a challenge is answered with credentials, and a success or
            // failure reports nothing because expires is 0.
            if (config != null && registered) sendRegister(config, 0, null);
            // Cleared is reported unless no registration state was ever reported.
            if (lastState != RefreshState.None) setRegistration(RefreshState.Cleared, "");
        });
    }

    static void cancelRefresh() {
        // false lets a refresh already running finish instead of interrupting it.
        if (refresh != null) refresh.cancel(false);
        refresh = null;
    }

    /**
     * Builds a REGISTER to the line's domain and port, with From and To both the account's
     * address, Contact at the listening point and the given Expires, plus a digest header when
     * answering a challenge.
     */
    static void sendRegister(AccountConfig config, int expires, Response challenge) {
        try {
            String transport = config.transport.name();
            // ensureProvider may rebuild the provider and clear regCallId, so the Call-ID check
            // after it picks up a new binding.
            ensureProvider(config);
            if (regCallId == null) {
                regCallId = provider.getNewCallId().getCallId();
                regCseq = 0;
            }
            SipURI registrar = uri(null, config.domain, config.port, transport);
            Address self = addresses.createAddress(addresses.createSipURI(config.username, config.domain));
            Request request = messages.createRequest(registrar, Request.REGISTER, headers.createCallIdHeader(regCallId),
                    headers.createCSeqHeader(++regCseq, Request.REGISTER), headers.createFromHeader(self, regTag),
                    headers.createToHeader(self, null), vias(transport), headers.createMaxForwardsHeader(70));
            request.addHeader(contact(config));
            request.addHeader(headers.createExpiresHeader(expires));
            if (challenge != null) request.addHeader(authorization(challenge, request, config));
            ClientTransaction tx = provider.getNewClientTransaction(request);
            // The Registration rides on the transaction so processResponse and processTimeout can
            // route the reply; challenge != null marks the attempt as authenticated.
            tx.setApplicationData(new Registration(generation, config, expires, challenge != null));
            tx.sendRequest();
        } catch (Exception e) {
            Log.w(TAG, "register failed", e);
            // An unregister that fails to send stays silent.
            if (expires > 0) setRegistration(RefreshState.Failed, "线路连接失败：" + e.getMessage());
        }
    }

    static void onRegisterResponse(Registration reg, Response response) {
        int code = response.getStatusCode();
        // 1xx replies are ignored; the transaction is still open.
        if (code < 200) return;
        if (code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED) {
            // A second challenge means the credentials were refused.
            if (!reg.authed) {
                // Same config and expires, now with credentials; a 401 to that retry falls through
                // to Failed.
                sendRegister(reg.config, reg.expires, response);
                return;
            }
        } else if (code < 300) {
            // A successful unregister schedules no refresh.
            if (reg.expires == 0) return;
            ExpiresHeader granted = response.getExpires();
            ContactHeader contact = (ContactHeader) response.getHeader(ContactHeader.NAME);
            // The server's Expires header wins, then a positive Contact expires, then what was
            // asked for; a granted 3600 gives a refresh after 2700 s.
            int seconds = granted != null ? granted.getExpires() : contact != null && contact.getExpires() > 0 ? contact.getExpires() : reg.expires;
            setRegistration(RefreshState.Ok, "线路已连接");
            cancelRefresh();
            refresh = executor.schedule(step(generation, () -> {
                setRegistration(RefreshState.Refreshing, "");
                // The refresh keeps regCallId, so it renews the same binding with the next CSeq.
                sendRegister(reg.config, EXPIRES, null);
            }), Math.max(seconds * 3L / 4, 5), TimeUnit.SECONDS);
            return;
        }
        // Any other final reply, or a second challenge, reports Failed with code and phrase unless
        // it answered an unregister.
        if (reg.expires > 0) setRegistration(RefreshState.Failed, code + " " + response.getReasonPhrase());
    }

    // ---- the SIP provider ----

    /** A provider on the local address that reaches the line's server, made anew when that changes. */
    static void ensureProvider(AccountConfig config) throws Exception {
        String transport = config.transport.name();
        String host;
        // Connecting a UDP socket sends nothing but makes the OS pick the local address routed
        // toward the server; that address becomes host.
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(InetAddress.getByName(config.domain), config.port);
            host = probe.getLocalAddress().getHostAddress();
        }
        // The provider is reused while the local address is unchanged and it has a listening point
        // for this transport.
        if (provider != null && host.equals(localHost) && provider.getListeningPoint(transport) != null) return;
        closeProvider();
        int port;
        if (transport.equals("UDP")) {
            // Binding port 0 makes the OS pick a free port; the socket is closed before the stack
            // binds the same port.
            try (DatagramSocket free = new DatagramSocket(0, InetAddress.getByName(host))) {
                port = free.getLocalPort();
            }
        } else {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName(host))) {
                port = free.getLocalPort();
            }
        }
        ListeningPoint point = stack.createListeningPoint(host, port, transport);
        provider = stack.createSipProvider(point);
        provider.addSipListener(INSTANCE);
        localHost = host;
        // A new local address means a new binding, so the next REGISTER draws a new Call-ID.
        regCallId = null;
    }

    static void closeProvider() {
        if (provider == null) return;
        try {
            // The listening points are read before the provider they come from is deleted.
            ListeningPoint[] points = provider.getListeningPoints();
            provider.removeSipListener(INSTANCE);
            stack.deleteSipProvider(provider);
            for (ListeningPoint point : points) stack.deleteListeningPoint(point);
        } catch (Exception e) {
            Log.w(TAG, "close provider", e);
        }
        // Cleared even when deletion failed, so ensureProvider always builds a fresh provider
        // next.
        provider = null;
        localHost = null;
    }

    static List<ViaHeader> vias(String transport) throws Exception {
        ListeningPoint point = provider.getListeningPoint(transport);
        // One Via with the listening point's address, port and transport.
        return Collections.singletonList(headers.createViaHeader(point.getIPAddress(), point.getPort(), transport, null));
    }

    static ContactHeader contact(AccountConfig config) throws Exception {
        String transport = config.transport.name();
        ListeningPoint point = provider.getListeningPoint(transport);
        // The Contact names the username at the listening point's address and port, where this
        // provider receives requests.
        return headers.createContactHeader(addresses.createAddress(uri(config.username, point.getIPAddress(), point.getPort(), transport)));
    }

    /** sip:user@host:port, with the transport named unless it is UDP. */
    static SipURI uri(String user, String host, int port, String transport) throws Exception {
        SipURI uri = addresses.createSipURI(user, host);
        uri.setPort(port);
        if (!transport.equals("UDP")) uri.setTransportParam(transport.toLowerCase(Locale.ROOT));
        return uri;
    }

    /** Digest answer (MD5, qop auth when offered) to a 401 / 407 challenge. */
    static AuthorizationHeader authorization(Response challenge, Request request, AccountConfig config) throws Exception {
        boolean proxy = challenge.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
        WWWAuthenticateHeader www = (WWWAuthenticateHeader) challenge.getHeader(proxy ? ProxyAuthenticateHeader.NAME : WWWAuthenticateHeader.NAME);
        AuthorizationHeader auth = proxy ? headers.createProxyAuthorizationHeader("Digest") : headers.createAuthorizationHeader("Digest");
        String uri = request.getRequestURI().toString();
        // HA1 is MD5 of authUsername:realm:password and HA2 is MD5 of method:request-URI.
        String ha1 = md5(config.authUsername + ":" + www.getRealm() + ":" + config.password);
        String ha2 = md5(request.getMethod() + ":" + uri);
        auth.setUsername(config.authUsername);
        auth.setRealm(www.getRealm());
        auth.setNonce(www.getNonce());
        auth.setURI(request.getRequestURI());
        auth.setAlgorithm("MD5");
        if (www.getOpaque() != null) auth.setOpaque(www.getOpaque());
        String qop = www.getQop();
        // A qop list such as "auth,auth-int" matches too; the answer then uses plain auth.
        if (qop != null && qop.contains("auth")) {
            String cnonce = UUID.randomUUID().toString().substring(0, 8);
            auth.setQop("auth");
            auth.setCNonce(cnonce);
            auth.setNonceCount(1);
            // Nonce count fixed at 00000001 with a fresh cnonce for each answer: MD5 of
            // HA1:nonce:00000001:cnonce:auth:HA2.
            auth.setResponse(md5(ha1 + ":" + www.getNonce() + ":00000001:" + cnonce + ":auth:" + ha2));
        } else {
            // Without qop the answer is MD5 of HA1:nonce:HA2.
            auth.setResponse(md5(ha1 + ":" + www.getNonce() + ":" + ha2));
        }
        return auth;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // A negative byte prints as its unsigned two-digit value, for example -1 as ff, so the
            // result is always 32 lower-case hex digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- calls ----

    public static void call(String number) {
        // Places a call with no recording file.
        call(number, null);
    }

    public static void call(String number, String recordingPath) {
        // Runs on the SIP thread and waits, so the "line not connected" and "call not over"
        // exceptions reach the caller.
        onSip(() -> {
            startCall(number, recordingPath);
            return null;
        });
    }

    static void startCall(String number, String recordingPath) throws Exception {
        AccountConfig config = account;
        // Requires a started stack, a line, a registered state and a provider; otherwise the call
        // is refused before anything is sent.
        if (!ready || config == null || !isRegistered() || provider == null) throw new IllegalStateException("通话线路未连接");
        if (hasLiveSipCall()) throw new IllegalStateException("当前通话尚未结束");
        String transport = config.transport.name();
        // New Call-ID, CSeq 1, a random eight-character From tag and a To without tag, all
        // addressed at number@domain.
        Request invite = messages.createRequest(uri(number, config.domain, config.port, transport), Request.INVITE, provider.getNewCallId(),
                headers.createCSeqHeader(1L, Request.INVITE),
                headers.createFromHeader(addresses.createAddress(addresses.createSipURI(config.username, config.domain)), UUID.randomUUID().toString().substring(0, 8)),
                headers.createToHeader(addresses.createAddress(addresses.createSipURI(number, config.domain)), null),
                vias(transport), headers.createMaxForwardsHeader(70));
        invite.addHeader(contact(config));
        // The session version comes from the clock, the address from localHost, and audio is
        // offered on port 40000 with payload types 0 and 8.
        String sdp = "v=0\r\no=- " + System.currentTimeMillis() + " 1 IN IP4 " + localHost + "\r\ns=-\r\nc=IN IP4 " + localHost
                + "\r\nt=0 0\r\nm=audio 40000 RTP/AVP 0 8\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\na=sendrecv\r\n";
        invite.setContent(sdp, headers.createContentTypeHeader("application", "sdp"));
        Call next = new Call(++nextCallId, recordingPath);
        next.invite = provider.getNewClientTransaction(invite);
        // The Call rides on the transaction so processResponse and processTimeout route replies
        // back to it.
        next.invite.setApplicationData(next);
        next.invite.sendRequest();
        // Set only after sendRequest returns, so a send failure throws to the caller and leaves
        // the previous call tracked.
        call = next;
        report(next, CallState.OutgoingInit, "");
        report(next, CallState.OutgoingProgress, "");
    }

    static void onInviteResponse(Call c, ClientTransaction tx, Response response) throws Exception {
        int code = response.getStatusCode();
        // over marks a reply for a call no longer tracked or already ended.
        boolean over = c != call || isOver(c.state);
        if (code >= 200 && code < 300) {
            Dialog dialog = tx.getDialog();
            // Every 2xx is acknowledged, even for a call being dropped; the ACK uses the reply's
            // CSeq, which is 2 after an auth retry.
            dialog.sendAck(dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
            c.dialog = dialog;
            if (over || c.cancelRequested) {
                // Answered after it was given up: close it at once.
                dialog.sendRequest(provider.getNewClientTransaction(dialog.createRequest(Request.BYE)));
                // A call already over only gets the BYE; a call hung up before the answer also
                // ends with End and Released.
                if (!over) end(c, "已挂断");
                return;
            }
            c.connectedAtNanos = System.nanoTime();
            // Route set at connect, so a route chosen before the answer takes effect now.
            applyRoute();
            report(c, CallState.Connected, "");
            report(c, CallState.StreamsRunning, "");
            return;
        }
        // Late non-2xx replies for calls that are over are ignored.
        if (over) return;
        // Any 1xx marks the INVITE provisional and sends a waiting CANCEL; 180 reports ringing,
        // 183 early media, and others such as 100 change no state.
        if (code < 200) {
            c.provisional = true;
            if (c.cancelRequested) {
                sendCancel(c);
            } else if (code == Response.RINGING) {
                report(c, CallState.OutgoingRinging, "");
            } else if (code == Response.SESSION_PROGRESS) {
                report(c, CallState.OutgoingEarlyMedia, "");
            }
            return;
        }
        // One authenticated retry per call, and none once a hang-up was asked for.
        if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED) && !c.authed && !c.cancelRequested) {
            Request retry = (Request) tx.getRequest().clone();
            // The new Via drops the first transaction's branch parameter before the clone is sent
            // as a new transaction.
            retry.removeHeader(ViaHeader.NAME);
            retry.addHeader(vias(account.transport.name()).get(0));
            CSeqHeader cseq = (CSeqHeader) retry.getHeader(CSeqHeader.NAME);
            // CSeq goes up by one, for example 1 to 2, as the same INVITE is sent again.
            cseq.setSeqNumber(cseq.getSeqNumber() + 1);
            retry.addHeader(authorization(response, retry, account));
            c.authed = true;
            c.provisional = false;
            c.invite = provider.getNewClientTransaction(retry);
            c.invite.setApplicationData(c);
            c.invite.sendRequest();
            return;
        }
        // After a hang-up request, any final failure, such as the reply to the CANCEL, ends the
        // call normally instead of as an error.
        if (c.cancelRequested) {
            end(c, "已挂断");
        } else {
            fail(c, reasonName(code), code, response.getReasonPhrase(), code + " " + response.getReasonPhrase());
        }
    }

    /**
     * Maps final status codes to failure names: 401 and 407 both give Unauthorized, 486 gives
     * Busy, and unlisted codes such as 500 give Unknown.
     */
    static String reasonName(int code) {
        switch (code) {
            case 401:
            case 407:
                return "Unauthorized";
            case 403:
                return "Forbidden";
            case 404:
                return "NotFound";
            case 408:
                return "NoResponse";
            case 410:
                return "Gone";
            case 480:
                return "TemporarilyUnavailable";
            case 484:
                return "AddressIncomplete";
            case 486:
                return "Busy";
            case 488:
                return "NotAcceptable";
            case 502:
                return "BadGateway";
            case 504:
                return "ServerTimeout";
            case 600:
                return "DoNotDisturb";
            case 603:
                return "Declined";
            default:
                return "Unknown";
        }
    }

    public static void hangUp() {
        // Runs on the SIP thread; nothing happens without a call or once it is over.
        executor.execute(() -> {
            Call c = call;
            if (c == null || isOver(c.state)) return;
            try {
                // A connected call gets a BYE and ends at once, without waiting for the BYE's
                // reply.
                if (c.dialog != null && c.connectedAtNanos != 0) {
                    c.dialog.sendRequest(provider.getNewClientTransaction(c.dialog.createRequest(Request.BYE)));
                    end(c, "已挂断");
                } else if (!c.cancelRequested) {
                    // CANCEL may go only after a provisional answer; until then it waits for one.
                    c.cancelRequested = true;
                    if (c.provisional) sendCancel(c);
                }
            } catch (Exception e) {
                Log.w(TAG, "hang up", e);
                // If sending fails the call still ends, so listeners reach End and Released.
                end(c, "已挂断");
            }
        });
    }

    static void sendCancel(Call c) throws Exception {
        // The CANCEL targets the latest INVITE transaction, which after an auth retry is the
        // retried one.
        provider.getNewClientTransaction(c.invite.createCancel()).sendRequest();
    }

    static void end(Call c, String message) {
        // The recording is written before End is reported, then release reports Released, the
        // state the call stays in.
        writeRecording(c);
        report(c, CallState.End, message);
        release(c, message);
    }

    static void fail(Call c, String reason, Integer code, String phrase, String message) {
        c.reason = reason;
        c.code = code;
        c.phrase = phrase;
        // Error is reported with reason, code and phrase, then Released follows as for end.
        writeRecording(c);
        report(c, CallState.Error, message);
        release(c, message);
    }

    static void release(Call c, String message) {
        report(c, CallState.Released, message);
        // Audio routing is reset after every ended call, whatever the reason.
        clearRoute();
        // A network change held back during the call is applied now.
        if (networkResetPending) {
            networkResetPending = false;
            updateNetwork(true);
        }
    }

    static boolean isOver(CallState state) {
        // End, Error and Released all count as over.
        return state == CallState.End || state == CallState.Error || state == CallState.Released;
    }

    static void report(Call c, CallState state, String message) {
        // State is set before the snapshot is taken, and each state posts its own snapshot, so
        // listeners hear the states in order.
        c.state = state;
        CallSnapshot snapshot = c.snapshot();
        Log.i(TAG, "call " + snapshot + " " + message);
        main.post(() -> {
            for (SipCallListener listener : listeners) listener.onSipCallState(snapshot, message);
        });
    }

    /** The connected part of the call as 16-bit mono PCM; the device's audio isn't captured, so silence. */
    static void writeRecording(Call c) {
        // No file is written without a path or for a call that never connected.
        if (c.recordingPath == null || c.connectedAtNanos == 0) return;
        // Nanoseconds become whole milliseconds first: 12.5 s connected gives 12500 * 8000 / 1000
        // = 100000 samples and 200000 data bytes.
        long samples = (System.nanoTime() - c.connectedAtNanos) / 1_000_000L * SAMPLE_RATE / 1000;
        long dataLength = samples * 2;
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(c.recordingPath)))) {
            out.writeBytes("RIFF");
            // The RIFF size is the 36 header bytes after this field plus the data.
            writeLe(out, 36 + dataLength, 4);
            out.writeBytes("WAVEfmt ");
            writeLe(out, 16, 4);
            // PCM format 1, one channel, 8000 Hz, 16000 bytes per second, 2-byte blocks, 16 bits
            // per sample.
            writeLe(out, 1, 2);
            writeLe(out, 1, 2);
            writeLe(out, SAMPLE_RATE, 4);
            writeLe(out, SAMPLE_RATE * 2, 4);
            writeLe(out, 2, 2);
            writeLe(out, 16, 2);
            out.writeBytes("data");
            writeLe(out, dataLength, 4);
            byte[] silence = new byte[4096];
            // Zeros go out in 4096-byte chunks, with a shorter last one: 200000 bytes are 48 full
            // chunks and one of 3392.
            for (long left = dataLength; left > 0; left -= silence.length) {
                out.write(silence, 0, (int) Math.min(left, silence.length));
            }
        } catch (IOException e) {
            Log.w(TAG, "recording " + c.recordingPath, e);
        }
    }

    static void writeLe(OutputStream out, long value, int bytes) throws IOException {
        // Low byte first: 16000, which is 0x3E80, as four bytes gives 0x80, 0x3E, 0, 0.
        for (int i = 0; i < bytes; i++) out.write((int) (value >> (8 * i)) & 0xff);
    }

    public static CallSnapshot trackedCall() {
        Call c = call;
        // Null when no call was placed; otherwise the latest call, even if over.
        return c == null ? null : c.snapshot();
    }

    public static boolean isTrackedCall(long id) {
        Call c = call;
        return c != null && c.id == id;
    }

    public static boolean hasLiveSipCall() {
        Call c = call;
        return c != null && !isOver(c.state);
    }

    public static String snapshot() {
        Call c = call;
        // One-line state summary for logs.
        return "sip[ready=" + ready + " reg=" + lastState + " gen=" + generation
                + " call=" + (c == null ? "none" : c.id + ":" + c.state) + " route=" + selectedRouteId
                + " gain=" + playbackGain + "/" + micGain + "]";
    }

    public static void addListener(SipCallListener listener) {
        // Skips a listener already present, so it hears each state once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(SipCallListener listener) {
        listeners.remove(listener);
    }

    // ---- SIP events (stack threads) ----

    @Override
    public void processResponse(ResponseEvent event) {
        // Runs on a stack thread and only hands work to the SIP thread; replies to CANCEL and BYE
        // carry no application data and are ignored.
        ClientTransaction tx = event.getClientTransaction();
        Object data = tx == null ? null : tx.getApplicationData();
        Response response = event.getResponse();
        if (data instanceof Call) {
            // Call replies are not generation-gated; they are checked against the tracked call
            // instead.
            executor.execute(() -> {
                try {
                    onInviteResponse((Call) data, tx, response);
                } catch (Exception e) {
                    Log.w(TAG, "call response", e);
                }
            });
        } else if (data instanceof Registration) {
            Registration reg = (Registration) data;
            // Registration replies run only while their generation is current.
            executor.execute(step(reg.generation, () -> onRegisterResponse(reg, response)));
        }
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        // An ACK gets no response.
        if (Request.ACK.equals(request.getMethod())) return;
        try {
            ServerTransaction tx = event.getServerTransaction();
            // A request outside any transaction gets a new server transaction before it is
            // answered.
            if (tx == null) tx = provider.getNewServerTransaction(request);
            // The agent only dials out: an incoming call is busy, anything else is accepted.
            tx.sendResponse(messages.createResponse(Request.INVITE.equals(request.getMethod()) ? Response.BUSY_HERE : Response.OK, request));
        } catch (Exception e) {
            Log.w(TAG, "answer " + request.getMethod(), e);
        }
        if (Request.BYE.equals(request.getMethod())) {
            String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
            executor.execute(() -> {
                Call c = call;
                // Only a BYE whose Call-ID matches the live call's dialog ends it; the check runs
                // on the SIP thread.
                if (c != null && !isOver(c.state) && c.dialog != null && c.dialog.getCallId().getCallId().equals(callId)) end(c, "对方已挂断");
            });
        }
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        // Server-transaction timeouts are ignored.
        if (event.isServerTransaction()) return;
        Object data = event.getClientTransaction().getApplicationData();
        if (data instanceof Call) {
            Call c = (Call) data;
            executor.execute(() -> {
                // Only the tracked, unconnected call reacts; a connected or superseded call
                // ignores the timeout.
                if (c != call || isOver(c.state) || c.connectedAtNanos != 0) return;
                if (c.cancelRequested) {
                    end(c, "已挂断");
                } else {
                    // An unanswered INVITE fails with reason IOError and no code.
                    fail(c, "IOError", null, null, "线路无响应");
                }
            });
        } else if (data instanceof Registration) {
            Registration reg = (Registration) data;
            executor.execute(step(reg.generation, () -> {
                // A registration timeout reports Failed unless it was an unregister and while its
                // generation is current.
                if (reg.expires > 0) setRegistration(RefreshState.Failed, "线路服务器无响应");
            }));
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
        // Transport errors are only logged; any call or registration reacts through its
        // transaction timeout.
        Log.w(TAG, "io error " + event.getHost() + ":" + event.getPort() + " " + event.getTransport());
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }

    // ---- audio ----

    static AudioManager audio() {
        // Null until initialize sets the context, which makes the audio methods do nothing.
        return context == null ? null : context.getSystemService(AudioManager.class);
    }

    /**
     * Lists output devices with a route type and label, keyed by the device id as text; USB
     * headsets and USB devices share one type, Bluetooth appears only as SCO, and other device
     * types are left out.
     */
    static ArrayList<Route> routes() {
        ArrayList<Route> routes = new ArrayList<>();
        AudioManager audio = audio();
        if (audio == null) return routes;
        for (AudioDeviceInfo device : audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            String type;
            String label;
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET: type = "Headset"; label = "有线耳机"; break;
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES: type = "Headphones"; label = "耳机"; break;
                case AudioDeviceInfo.TYPE_HEARING_AID: type = "HearingAid"; label = "助听器"; break;
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                case AudioDeviceInfo.TYPE_USB_DEVICE: type = "GenericUsb"; label = "USB 音频"; break;
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO: type = "Bluetooth"; label = "蓝牙 " + device.getProductName(); break;
                case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE: type = "Earpiece"; label = "听筒"; break;
                case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER: type = "Speaker"; label = "扬声器"; break;
                case AudioDeviceInfo.TYPE_HDMI: type = "Hdmi"; label = "HDMI"; break;
                case AudioDeviceInfo.TYPE_AUX_LINE: type = "AuxLine"; label = "外接线路"; break;
                case AudioDeviceInfo.TYPE_TELEPHONY: type = "Telephony"; label = "电话线路"; break;
                default: continue;
            }
            routes.add(new Route(String.valueOf(device.getId()), type, label));
        }
        return routes;
    }

    public static List<AudioRoute> availableOutputRoutes() {
        ArrayList<AudioRoute> result = new ArrayList<>();
        // Copies each route into the public AudioRoute form.
        for (Route route : routes()) result.add(new AudioRoute(route.routeId, route.routeType, route.routeLabel));
        return result;
    }

    /** The chosen route while it is there, else the best one by type. */
    public static AudioRoute currentOutputRoute() {
        Route route = RouteResolver.resolveRoute(selectedRouteId, routes()).route;
        // Null when no route resolves, which makes applyRoute do nothing.
        return route == null ? null : new AudioRoute(route.routeId, route.routeType, route.routeLabel);
    }

    public static void setOutputRoute(String id) {
        selectOutputRoute(id);
    }

    public static void selectOutputRoute(String id) {
        // The choice is kept for later calls and applied at once only while a call is live.
        selectedRouteId = id;
        if (hasLiveSipCall()) applyRoute();
    }

    /** Audio devices came or went: during a call the route is set again once they settle. */
    public static void updateRoute() {
        AudioRoute route = currentOutputRoute();
        // Only during a live call, after a 500 ms delay.
        if (route != null && hasLiveSipCall()) main.postDelayed(new SingleTargetTask(16, route), 500);
    }

    public static void runRouteReopen(AudioRoute route) {
        // Reapplies only while the call is live and the given route is still the one that
        // resolves, so a route replaced during the delay is skipped.
        if (hasLiveSipCall() && route.equals(currentOutputRoute())) applyRoute();
    }

    static void applyRoute() {
        AudioManager audio = audio();
        AudioRoute route = currentOutputRoute();
        if (audio == null || route == null) return;
        // From Android 12 the device whose id matches the route is set as the communication
        // device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (AudioDeviceInfo device : audio.getAvailableCommunicationDevices()) {
                if (String.valueOf(device.getId()).equals(route.id)) audio.setCommunicationDevice(device);
            }
            return;
        }
        // Older releases can only choose speaker or not, and start or stop Bluetooth SCO.
        audio.setSpeakerphoneOn(route.type.equals("Speaker"));
        if (route.type.equals("Bluetooth")) {
            // Bluetooth audio is on once the SCO link reports connected (finishPendingSco).
            pendingSco = route.id;
            audio.startBluetoothSco();
        } else {
            pendingSco = null;
            audio.stopBluetoothSco();
            audio.setBluetoothScoOn(false);
        }
    }

    static void clearRoute() {
        AudioManager audio = audio();
        if (audio == null) return;
        // Undoes applyRoute the same way for each release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            audio.clearCommunicationDevice();
        } else {
            pendingSco = null;
            audio.setSpeakerphoneOn(false);
            audio.stopBluetoothSco();
            audio.setBluetoothScoOn(false);
        }
    }

    public static void finishPendingSco() {
        AudioManager audio = audio();
        // Acts only when a Bluetooth route was waiting; clearing first makes a repeated SCO update
        // do nothing.
        if (pendingSco == null || audio == null) return;
        pendingSco = null;
        audio.setBluetoothScoOn(true);
    }

    /** Customer (playback) and microphone gains; kept for the call audio, which this build doesn't carry. */
    public static void applyAudioGains(float customer, float mic) {
        playbackGain = customer;
        micGain = mic;
        // Values are stored as given, with no range check.
        Log.i(TAG, "gains customer=" + customer + " mic=" + mic);
    }

    // ---- network ----

    /** Moves the line to the current network: a new local address and a fresh registration. */
    public static void updateNetwork(boolean resetNow) {
        // false does nothing.
        if (!resetNow) return;
        executor.execute(() -> {
            // Closing the provider makes ensureProvider bind to the new local address and draw a
            // new REGISTER Call-ID.
            closeProvider();
            AccountConfig config = account;
            // Without a line or a started stack the provider is only closed.
            if (config != null && ready) {
                setRegistration(RefreshState.Progress, "");
                registerAccount(config);
            }
        });
    }
}
