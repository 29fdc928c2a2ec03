/*
 * Stand-in for the call centre's SIP server: the registrar the agents' SIP lines register with, and the
 * customers' phones behind it. The real server can't be had, so this small one runs on 127.0.0.1 over UDP
 * on JAIN-SIP. It shares its accounts with the backend stand-in (seed.json "sipLines"), challenges REGISTER
 * with digest auth and checks the credentials, and answers each INVITE as seed.json "phones" says of the
 * dialled number: answer (rings, then answers), busy 486, notfound 404, noanswer 480, timeout 408,
 * decline 603. No media flows.
 */
package sipserver;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SipServerStub implements SipListener {
    static final String REALM = "khb";
    static final long RING_MILLIS = 1500;

    private final SipStackImpl stack;
    private final SipProvider provider;
    private final HeaderFactoryImpl headers;
    private final MessageFactoryImpl messages;
    private final AddressFactoryImpl addresses;
    private final int port;
    // authUsername -> {username, password}
    private final Map<String, String[]> lines = new HashMap<>();
    private final Map<String, String> phones = new HashMap<>();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    // Call-ID -> INVITE still waiting for its final answer
    private final Map<String, ServerTransaction> pending = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    private SipServerStub(int port) throws Exception {
        JSONObject seed;
        try (InputStream in = SipServerStub.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IllegalStateException("/backend/seed.json is not on the class path");
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray sipLines = seed.optJSONArray("sipLines");
        for (int i = 0; sipLines != null && i < sipLines.length(); i++) {
            JSONObject line = sipLines.getJSONObject(i);
            String username = line.getString("username");
            String authUsername = line.optString("authUsername", "");
            lines.put(authUsername.isEmpty() ? username : authUsername, new String[] {username, line.getString("password")});
        }
        JSONObject phoneMap = seed.optJSONObject("phones");
        if (phoneMap != null) {
            for (String number : phoneMap.keySet()) phones.put(number, phoneMap.getString(number));
        }
        Properties props = new Properties();
        props.setProperty("javax.sip.STACK_NAME", "khb-sipserver-" + UUID.randomUUID());
        props.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        // A stack and factories of its own (not SipFactory's cache or class loader), so it can share a JVM
        // with the app's client.
        stack = new SipStackImpl(props);
        headers = new HeaderFactoryImpl();
        messages = new MessageFactoryImpl();
        addresses = new AddressFactoryImpl();
        if (port == 0) {
            // JAIN-SIP takes no port 0: ask the system for a free one.
            try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
                port = probe.getLocalPort();
            }
        }
        ListeningPoint point = stack.createListeningPoint("127.0.0.1", port, ListeningPoint.UDP);
        this.port = point.getPort();
        provider = stack.createSipProvider(point);
        provider.addSipListener(this);
        stack.start();
    }

    /** Starts the server on 127.0.0.1 over UDP; port 0 takes a free port. */
    public static SipServerStub start(int port) throws Exception {
        return new SipServerStub(port);
    }

    public int port() {
        return port;
    }

    public void stop() {
        timer.shutdownNow();
        stack.stop();
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        try {
            ServerTransaction tx = event.getServerTransaction();
            String method = request.getMethod();
            if (Request.ACK.equals(method)) return;
            if (tx == null) tx = provider.getNewServerTransaction(request);
            switch (method) {
                case Request.REGISTER:
                    register(tx, request);
                    break;
                case Request.INVITE:
                    invite(tx, request);
                    break;
                case Request.CANCEL: {
                    // This always returns 200, even when no INVITE is pending, whereas RFC 3261
                    // answers 481 to a CANCEL that matches no transaction.
                    tx.sendResponse(messages.createResponse(Response.OK, request));
                    ServerTransaction invite = pending.remove(callId(request));
                    if (invite != null) answer(invite, Response.REQUEST_TERMINATED);
                    break;
                }
                // No dialog state is checked, whereas RFC 3261 answers 481 to a BYE that matches
                // no dialog.
                default:
                    // BYE and anything else in a call is simply accepted.
                    tx.sendResponse(messages.createResponse(Response.OK, request));
            }
        } catch (Exception e) {
            System.err.println("sip stub: " + request.getMethod() + " failed: " + e);
        }
    }

    private void register(ServerTransaction tx, Request request) throws Exception {
        AuthorizationHeader auth = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
        if (auth == null || !nonces.contains(auth.getNonce())) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            nonces.add(nonce);
            Response challenge = messages.createResponse(Response.UNAUTHORIZED, request);
            WWWAuthenticateHeader www = headers.createWWWAuthenticateHeader("Digest");
            www.setRealm(REALM);
            www.setNonce(nonce);
            www.setAlgorithm("MD5");
            challenge.addHeader(www);
            tx.sendResponse(challenge);
            return;
        }
        String[] line = lines.get(auth.getUsername());
        String user = ((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
        boolean ok = false;
        if (line != null && line[0].equals(user)) {
            String ha1 = md5(auth.getUsername() + ":" + REALM + ":" + line[1]);
            String ha2 = md5(request.getMethod() + ":" + auth.getURI());
            String expected = auth.getQop() == null
                    ? md5(ha1 + ":" + auth.getNonce() + ":" + ha2)
                    : md5(ha1 + ":" + auth.getNonce() + ":" + auth.getNonceCount() + ":" + auth.getCNonce() + ":" + auth.getQop() + ":" + ha2);
            ok = expected.equalsIgnoreCase(auth.getResponse());
        }
        if (!ok) {
            tx.sendResponse(messages.createResponse(Response.FORBIDDEN, request));
            return;
        }
        Response response = messages.createResponse(Response.OK, request);
        ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
        if (contact != null) response.addHeader(contact);
        ExpiresHeader expires = request.getExpires();
        // The binding is sent back with its expiry but not stored, as an RFC 3261 registrar would
        // store it; INVITE routing here looks only at the dialled number, never at registrations.
        response.addHeader(headers.createExpiresHeader(expires != null ? expires.getExpires() : 3600));
        tx.sendResponse(response);
    }

    private void invite(ServerTransaction tx, Request request) throws Exception {
        tx.sendResponse(messages.createResponse(Response.TRYING, request));
        String number = ((SipURI) request.getRequestURI()).getUser();
        String behaviour = phones.getOrDefault(number, "notfound");
        int finalCode;
        switch (behaviour) {
            case "answer": finalCode = Response.OK; break;
            case "busy": answer(tx, Response.BUSY_HERE); return;
            case "noanswer": finalCode = Response.TEMPORARILY_UNAVAILABLE; break;
            case "timeout": finalCode = Response.REQUEST_TIMEOUT; break;
            case "decline": finalCode = Response.DECLINE; break;
            default: answer(tx, Response.NOT_FOUND); return;
        }
        // The phone rings; the final answer comes later unless a CANCEL takes it first.
        answer(tx, Response.RINGING);
        String callId = callId(request);
        pending.put(callId, tx);
        timer.schedule(() -> {
            ServerTransaction invite = pending.remove(callId);
            if (invite != null) answer(invite, finalCode);
        }, RING_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void answer(ServerTransaction tx, int code) {
        try {
            Request request = tx.getRequest();
            Response response = messages.createResponse(code, request);
            ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
            to.setTag(Integer.toHexString(tx.hashCode()));
            if (code == Response.OK) {
                String number = ((SipURI) request.getRequestURI()).getUser();
                response.addHeader(headers.createContactHeader(addresses.createAddress("sip:" + number + "@127.0.0.1:" + port)));
                // The SDP answer is fixed (PCMU on audio port 40000) whatever the INVITE offered,
                // and nothing is sent or read on that port.
                String sdp = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                        + "m=audio 40000 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n";
                response.setContent(sdp, headers.createContentTypeHeader("application", "sdp"));
            }
            tx.sendResponse(response);
        } catch (Exception e) {
            System.err.println("sip stub: answer " + code + " failed: " + e);
        }
    }

    private static String callId(Request request) {
        return ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public void processResponse(ResponseEvent event) {
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
