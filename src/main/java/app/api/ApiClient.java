/*
 * Talks to the agent app's JSON HTTP server and keeps the signed-in session in static fields that
 * every screen reads. Each request runs call then exchange: exchange opens one HttpURLConnection,
 * adds the bearer token when asked, and turns any status of 400 or more into an exception; call
 * then parses the body into a JSONObject, and the parse helpers turn it into model objects. A
 * login or session answer goes through applySession, which sets the token, agent, tasks and SIP
 * line and keeps a copy of the JSON. Later refreshes patch that copy through keep, and each change
 * reaches sessionListener as a fresh copy. clearSession empties all of it, and it also runs when
 * the server answers 401 to a request that carried a token.
 */
package app.api;

import android.content.Context;

import app.result.Failure;
import kotlin.jvm.functions.Function1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP client and the signed-in session it keeps: the agent, the task list, the SIP
 * line and a few screen caches. Every network call blocks (run it off the main thread) and throws
 * on failure with the server's message; a lost session (401) logs out through errorListener and
 * is thrown as StateFailureException, which the screens don't show again.
 */
public final class ApiClient {
    /**
     * Both names refer to the same single object. The class has no instance fields, so the
     * instance methods are only there for callers that need a receiver.
     */
    public static final ApiClient INSTANCE = new ApiClient();
    public static final ApiClient instance = INSTANCE;

    /**
     * Shared session state, read and written from several threads. volatile makes each single read
     * or write visible, but it does not group several updates into one.
     */
    public static volatile Agent agent;
    public static volatile List<AgentNotice> notifications = Collections.emptyList();
    /**
     * The last wallet answer. getWallet pages on from it, and getPerformance reads its
     * performance.
     */
    public static volatile WalletSnapshot wallet;
    /**
     * The SIP line in use. A session answer or claimSipLine sets it, and setSipLine(null) or
     * clearSession clears it.
     */
    public static volatile SipProvider sipLine;
    /**
     * Called with the new line once claimSipLine has stored it.
     */
    public static volatile Function1<Object, ?> sipLineListener;
    public static volatile String taskFilter;
    /** Gets the session JSON to keep after each change, or null when it is dropped. */
    public static volatile Function1<? super JSONObject, ?> sessionListener;
    /** Gets the message of a session the server no longer accepts. */
    public static volatile Function1<? super String, ?> errorListener;

    /**
     * Bearer token for requests sent with auth. It is kept across session answers that carry no
     * token.
     */
    private static volatile String token;
    /**
     * Copy of the last session JSON, which keep patches. Null means logged out, and then keep and
     * refreshAgent leave the state alone.
     */
    private static volatile JSONObject session;
    /**
     * Cached task list. claimCustomer and dropCustomer edit the customer lists of its tasks in
     * place.
     */
    private static volatile List<CallTask> tasks = Collections.emptyList();

    private ApiClient() {
    }

    /** The server's address: the khb.api.base property, else the api_base_url resource. */
    public static String baseUrl() {
        // The system property wins when it is set to anything other than blanks; a blank value
        // counts as unset.
        String base = System.getProperty("khb.api.base");
        if (base == null || base.trim().isEmpty()) {
            try {
                // Reaches the running Application through reflection because no Context is passed
                // in. Any reflective or runtime failure, a missing resource included, becomes an
                // IllegalStateException.
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                base = app.getString(com.garletra.khb.R.string.api_base_url);
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IllegalStateException("未设置服务器地址", e);
            }
        }
        base = base.trim();
        // Strips one trailing slash so that paths starting with a slash join cleanly. For example
        // "api/" becomes "api", while "api//" keeps one slash.
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    // ---- session ----

    public static void setSipLine(SipProvider line) {
        sipLine = line;
        // Only the clearing of the line is written to the kept session. A non-null line lives only
        // in sipLine until a session answer or claimSipLine stores it.
        if (line == null && session != null) {
            session.remove("sipLine");
            saveSession();
        }
    }

    /** Takes back a saved session; false when it holds no token or agent. */
    public static boolean restoreSession(JSONObject saved) {
        // Rejects saves that lack a token or an agent. An accepted save is applied but, unlike in
        // loadSession, it is not passed back to sessionListener.
        if (saved.optString("token").isEmpty() || saved.optJSONObject("agent") == null) {
            return false;
        }
        applySession(saved);
        return true;
    }

    /** Takes the server's session answer (login, register, GET /api/session) and keeps it. */
    public static void loadSession(JSONObject answer) {
        applySession(answer);
        saveSession();
    }

    private static void applySession(JSONObject json) {
        // The kept session is a copy, so later edits through keep never touch the caller's object.
        JSONObject copy = copy(json);
        String newToken = json.optString("token");
        // An answer without a token keeps the current one. With token "abc" and an answer lacking
        // "token", the token stays "abc" and the copy gets "token":"abc", so a later
        // restoreSession still passes its check.
        if (newToken.isEmpty()) {
            newToken = token;
        }
        token = newToken;
        put(copy, "token", newToken);
        agent = parseAgent(json.optJSONObject("agent"));
        tasks = parseTasks(json.optJSONArray("tasks"));
        // A missing sipLine key clears the current line instead of keeping it.
        JSONObject line = json.optJSONObject("sipLine");
        sipLine = line == null ? null : parseSipLine(line);
        session = copy;
    }

    private static void saveSession() {
        // Reads each volatile field once, so a concurrent change can't swap it between the check
        // and the call. The listener gets null after a logout and otherwise a copy of its own.
        Function1<? super JSONObject, ?> listener = sessionListener;
        JSONObject current = session;
        if (listener != null) {
            listener.invoke(current == null ? null : copy(current));
        }
    }

    /** Puts a fresh part of the session (agent, tasks, SIP line) into the kept session JSON. */
    private static void keep(String key, Object value) {
        // Does nothing when logged out, so an answer that arrives after clearSession doesn't bring
        // back a saved session.
        if (session != null) {
            put(session, key, value);
            saveSession();
        }
    }

    public static void clearSession() {
        token = null;
        session = null;
        agent = null;
        tasks = Collections.emptyList();
        wallet = null;
        sipLine = null;
        notifications = Collections.emptyList();
        // session is null at this point, so sessionListener gets null and can drop its saved
        // session.
        saveSession();
    }

    public static Agent login(int mask, String account, String password, String captchaId, String captchaCode, JSONObject registerBody) {
        // Same call as authenticate.
        return authenticate(mask, account, password, captchaId, captchaCode, registerBody);
    }

    /** Logs in, or with a register body registers and logs in; keeps the session. */
    public static Agent authenticate(int mask, String account, String password, String captchaId, String captchaCode, JSONObject registerBody) {
        // Both requests go without auth. A 401 here therefore ends up as a CallStateException
        // carrying the server's message, and nothing is logged out.
        JSONObject answer = registerBody != null
                ? call("POST", "/api/register", registerBody, false)
                : call("POST", "/api/login", json("username", account, "password", password, "captchaId", captchaId, "captchaCode", captchaCode), false);
        // loadSession both applies and reports the session. An answer with no agent leaves agent
        // null, and that null is returned.
        loadSession(answer);
        return agent;
    }

    public final JSONObject registerBody(String username, String realName, String password, String captchaId, String captchaCode, String inviteCode) {
        // Builds the body that authenticate posts to the register endpoint. Null fields are sent
        // as JSON null.
        return json("username", username, "realName", realName, "password", password, "captchaId", captchaId, "captchaCode", captchaCode, "inviteCode", inviteCode);
    }

    // ---- cached lookups ----

    public static List<CallTask> getTasks() {
        return tasks;
    }

    public static CallTask findTask(String taskId) {
        // Linear scan of the cached tasks by id. It returns null when no task matches, which is
        // always the case right after a logout, when tasks is empty.
        for (CallTask task : tasks) {
            if (task.id.equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    /** The task if this account still has it, else a Failure. */
    public static Object getTask(String taskId) {
        CallTask task = findTask(taskId);
        // Returns Object: either the cached CallTask or a Failure wrapping the error, never null.
        return task != null ? task : new Failure(new IllegalStateException("任务已不在当前账号下"));
    }

    /** The last wallet's performance, or an empty one before the wallet is loaded. */
    public static AgentPerformance getPerformance() {
        WalletSnapshot cached = wallet;
        if (cached != null) {
            return cached.performance;
        }
        // Without a wallet, every count and rate is zero, the level has empty texts and nextLevel
        // is null.
        AgentLevel none = new AgentLevel(0, 0, "", "");
        return new AgentPerformance(0, 0, 0, 0, 0, 0, 0, none, null, 0, 0, 0, 0, 0, false, Collections.emptyList(), Collections.emptyList());
    }

    // ---- requests ----

    /** Kotlin's default-argument form: with bit 8 clear in mask, auth == 0 sends no token. */
    public static JSONObject request(ApiClient client, String method, String path, JSONObject body, int auth, int mask) {
        // The token goes along when bit 8 of mask is set or auth is non-zero. For example, mask 8
        // with auth 0 sends it.
        return call(method, path, body, (mask & 8) != 0 || auth != 0);
    }

    public static JSONObject request$default(ApiClient client, String method, String path, JSONObject body, int auth, int mask) {
        // Plain alias of request, taking the same arguments.
        return request(client, method, path, body, auth, mask);
    }

    public static JSONObject requestJson(ApiClient client, String method, String path, JSONObject body, int auth, int mask) {
        // Another plain alias of request.
        return request(client, method, path, body, auth, mask);
    }

    public static JSONObject request(String method, String path, JSONObject body) {
        // Always sends the token.
        return call(method, path, body, true);
    }

    public final JSONObject postJson(String method, String path, JSONObject body) {
        // Despite its name, it sends any method given, always with the token.
        return call(method, path, body, true);
    }

    private static JSONObject call(String method, String path, JSONObject body, boolean auth) {
        // The body is sent as UTF-8 JSON; a null body means the request has none.
        byte[] data = body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
        byte[] answer = exchange(method, path, data, "application/json; charset=utf-8", auth, false);
        String text = new String(answer, StandardCharsets.UTF_8).trim();
        // An empty or all-whitespace answer becomes an empty object, so callers can use opt
        // lookups without a null check.
        return text.isEmpty() ? new JSONObject() : parse(text);
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // A body that isn't a JSON object becomes an unchecked error with the cause attached.
            throw new IllegalStateException("服务器返回的数据无法识别", e);
        }
    }

    /** One HTTP exchange; returns the answer's bytes, or null for a 404 when missingIsNull. */
    private static byte[] exchange(String method, String path, byte[] body, String type, boolean auth, boolean missingIsNull) {
        int code;
        byte[] answer;
        try {
            // Opens a new connection for each call. baseUrl is read each time, so a changed
            // property takes effect on the next request.
            HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
            // Connecting waits up to 15 s and each read up to 30 s. A timeout is an IOException
            // and surfaces as the network-failure message.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            // The token is read once, so the header uses one value even if a logout happens in the
            // meantime.
            String held = token;
            if (auth && held != null) {
                conn.setRequestProperty("Authorization", "Bearer " + held);
            }
            if (body != null) {
                // setDoOutput has to come before getOutputStream. The body stream is closed before
                // the response code is asked for.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", type);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            code = conn.getResponseCode();
            // For error statuses the body is on the error stream, which can be null when there is
            // no body; that counts as an empty answer.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            answer = in == null ? new byte[0] : readAll(in);
            conn.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException("网络连接失败，请检查网络后重试", e);
        }
        // Any code below 400 counts as success, and its body is returned as is.
        if (code < 400) {
            return answer;
        }
        // Only the image fetches (payment QR, avatar) ask for this, so a missing image reads as
        // null instead of an error.
        if (code == 404 && missingIsNull) {
            return null;
        }
        String message = null;
        try {
            // The message comes from the error body's "message" field. A non-JSON body, an empty
            // body or a missing field falls back to the status text with the code; for example, a
            // bare 502 gives the text with "HTTP 502".
            message = new JSONObject(new String(answer, StandardCharsets.UTF_8)).optString("message");
        } catch (JSONException ignored) {
            // not a JSON error body
        }
        if (message == null || message.isEmpty()) {
            message = "请求失败（HTTP " + code + "）";
        }
        // Only a 401 on an auth request while a token is held ends the session. The state is
        // cleared first, then errorListener gets the message, and then StateFailureException is
        // thrown.
        if (code == 401 && auth && token != null) {
            clearSession();
            Function1<? super String, ?> listener = errorListener;
            if (listener != null) {
                listener.invoke(message);
            }
            throw new StateFailureException(message);
        }
        // Every other failure carries the status code, so callers can tell, say, 403 from 409.
        throw new CallStateException(code, message);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until end of stream. The try closes the stream passed in, also
            // on failure.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    // ---- agent and tasks ----

    public final void sendHeartbeat() {
        // Sends an empty JSON body and ignores the answer; a failure still throws.
        call("POST", "/api/heartbeat", new JSONObject(), true);
    }

    public final Agent refreshAgent() {
        JSONObject answer = call("GET", "/api/agent", null, true);
        Agent fresh = parseAgent(answer);
        // An answer that arrives after a logout doesn't bring the agent back.
        if (session != null) {
            agent = fresh;
        }
        // The raw answer is kept under "agent", which is the same shape applySession parses on
        // restore.
        keep("agent", answer);
        return fresh;
    }

    public final void refreshTasks() {
        JSONObject answer = call("GET", "/api/tasks", null, true);
        // Tasks come from the answer's "tasks" array; a missing array gives an empty list.
        tasks = parseTasks(answer.optJSONArray("tasks"));
        keep("tasks", answer.optJSONArray("tasks"));
    }

    /** Asks the server whether this agent may work the task now; throws the reason if not. */
    public final void enterTask(String taskId) {
        // Sends an empty body; only the success or the thrown server message matters.
        call("POST", "/api/tasks/" + taskId + "/enter", new JSONObject(), true);
    }

    public final CustomerClaim claimCustomer(String taskId) {
        JSONObject answer = call("POST", "/api/tasks/" + taskId + "/claim", new JSONObject(), true);
        JSONObject customer = answer.optJSONObject("customer");
        Customer claimed = customer == null ? null : parseCustomer(customer);
        CallTask task = findTask(taskId);
        // The Workbench shows the first customer of the cached task that is not done.
        if (claimed != null && task != null) {
            // Finds the claimed customer's index by id. A customer already in the cache is
            // replaced with the server's fresh copy, and an unknown one is appended. For example,
            // with cached ids [a, b], claiming b replaces index 1, while claiming c gives [a, b,
            // c].
            int at = 0;
            while (at < task.customers.size() && !task.customers.get(at).id.equals(claimed.id)) {
                at++;
            }
            if (at < task.customers.size()) {
                task.customers.set(at, claimed);
            } else {
                task.customers.add(claimed);
            }
        }
        // pending and claimedByOthers default to 0 when absent, and the customer is null when the
        // answer has none.
        return new CustomerClaim(claimed, answer.optInt("pending"), answer.optInt("claimedByOthers"));
    }

    /** Claims a SIP line of the task; null when none is free. */
    public final SipProvider claimSipLine(String taskId) {
        JSONObject answer = call("POST", "/api/tasks/" + taskId + "/sip-line", new JSONObject(), true);
        JSONObject line = answer.optJSONObject("sipLine");
        // A null line leaves the current sipLine as it was, and the listener is not called.
        if (line == null) {
            return null;
        }
        SipProvider provider = parseSipLine(line);
        // The line is stored in memory and saved into the session before sipLineListener hears of
        // it, so the listener already sees it in sipLine.
        sipLine = provider;
        keep("sipLine", line);
        Function1<Object, ?> listener = sipLineListener;
        if (listener != null) {
            listener.invoke(provider);
        }
        return provider;
    }

    public final void reportProgress(String taskId, String customerId, boolean connected, long durationSeconds, CallStatusOption status, String outcome, String sipReason, Integer sipCode, String sipPhrase) {
        // Null optional fields (outcome and the SIP reason, code and phrase) are sent as JSON null
        // through json. status must not be null, since its id is read.
        call("POST", customerPath(taskId, customerId) + "/progress", json("connected", connected, "durationSeconds", durationSeconds,
                "callStatus", status.id, "outcome", outcome, "sipReason", sipReason, "sipCode", sipCode, "sipPhrase", sipPhrase), true);
    }

    /** Sends the result form of a customer's call; the customer is then done. */
    public final void submitResult(String taskId, Customer customer, CallStatusOption status) {
        JSONArray tagIds = new JSONArray();
        // selectedTagIds is copied into a JSONArray one element at a time. intention may be null
        // and is then sent as null, but gender must be set because name() is called on it.
        for (Object tagId : customer.selectedTagIds) {
            tagIds.put(tagId);
        }
        call("POST", customerPath(taskId, customer.id) + "/result", json("callStatus", status.id,
                "intention", customer.intention == null ? null : customer.intention.name(), "gender", customer.gender.name(),
                "tagIds", tagIds, "note", customer.note, "connected", customer.connected,
                "durationSeconds", customer.callDurationSeconds), true);
        // The customer leaves the cached task only after the server has accepted the result; a
        // failed request throws first and the customer stays.
        dropCustomer(taskId, customer.id);
    }

    public final void skipCustomer(String taskId, String customerId) {
        call("POST", customerPath(taskId, customerId) + "/skip", new JSONObject(), true);
        // As with submitResult, the cache changes only after the server has accepted the skip.
        dropCustomer(taskId, customerId);
    }

    /** The customer is no longer this agent's (result in, or skipped): the cached task lets go of it too. */
    private static void dropCustomer(String taskId, String customerId) {
        CallTask task = findTask(taskId);
        if (task != null) {
            // Removes every cached customer with that id. A task that is no longer cached is
            // ignored.
            task.customers.removeIf(c -> c.id.equals(customerId));
        }
    }

    public final void sendSms(String taskId, String customerId, String templateId) {
        call("POST", customerPath(taskId, customerId) + "/sms", json("templateId", templateId), true);
    }

    public final void uploadRecording(String taskId, String customerId, File wav) {
        // The whole WAV file is read into memory and sent as the body; a read failure names the
        // file.
        exchange("POST", customerPath(taskId, customerId) + "/recording", readFile(wav), "audio/wav", true, false);
    }

    private static String customerPath(String taskId, String customerId) {
        // Ids are put into the path as given, without URL encoding.
        return "/api/tasks/" + taskId + "/customers/" + customerId;
    }

    public final TaskRateReport getTaskRates() {
        JSONObject answer = call("GET", "/api/task-rates", null, true);
        // The income totals are Long and are null when the server sends none, unlike the zero
        // defaults used elsewhere.
        return new TaskRateReport(answer.optString("computedAt"), parseList(answer.optJSONArray("items"), new ModelMapper(3)),
                optLong(answer, "monthIncomeCents"), optLong(answer, "lifetimeIncomeCents"));
    }

    public final AgentPerformance getTaskPerformance(String taskId) {
        return parsePerformance(call("GET", "/api/tasks/" + taskId + "/performance", null, true));
    }

    public final Leaderboard getLeaderboard(int period) {
        // The period number goes into the query string as given.
        JSONObject answer = call("GET", "/api/leaderboard?period=" + period, null, true);
        return new Leaderboard(parseList(answer.optJSONArray("calls"), new ModelMapper(4)),
                parseList(answer.optJSONArray("intention"), new ModelMapper(5)),
                parseList(answer.optJSONArray("income"), new ModelMapper(6)));
    }

    // ---- intent customers ----

    public final List<IntentCustomer> getIntentCustomers() {
        ArrayList<IntentCustomer> list = new ArrayList<>();
        // Items, and entries within them, that are not JSON objects are skipped by objects.
        for (JSONObject c : objects(call("GET", "/api/intent-customers", null, true).optJSONArray("items"))) {
            ArrayList<IntentFollowEntry> entries = new ArrayList<>();
            for (JSONObject e : objects(c.optJSONArray("entries"))) {
                entries.add(new IntentFollowEntry(e.optString("staffName"), e.optString("status"), e.optString("tagName"),
                        e.optString("createdAt"), e.optBoolean("followSuccess")));
            }
            list.add(new IntentCustomer(c.optString("callRecordId"), c.optString("customerId"), c.optString("taskId"),
                    c.optString("taskName"), c.optString("customerName"), c.optString("phone"), c.optString("completedAt"),
                    c.optString("intention"), c.optString("intentionLabel"), c.optString("note"), strings(c.optJSONArray("tagNames")),
                    c.optBoolean("hasRecording"), c.optBoolean("followed"), c.optString("staffName"), c.optString("lastFollowAt"),
                    c.optString("lastFollowText"), c.optBoolean("followSuccess"), c.optInt("retryAfterSeconds"), entries));
        }
        return list;
    }

    public final void addRemark(String callRecordId, String note) {
        call("POST", "/api/intent-customers/" + callRecordId + "/remarks", json("note", note), true);
    }

    /** Asks staff to follow the customer up; returns the seconds until the next urge is allowed. */
    public final int urgeCustomer(String callRecordId) {
        // Returns 0 when the answer has no retryAfterSeconds.
        return call("POST", "/api/intent-customers/" + callRecordId + "/urge", new JSONObject(), true).optInt("retryAfterSeconds");
    }

    /** Downloads a call's recording into target; returns its path for the player. */
    public final String downloadRecording(String callRecordId, File target) {
        // missingIsNull is false, so a missing recording throws instead of giving null. The target
        // file is overwritten with the whole body.
        byte[] data = exchange("GET", "/api/intent-customers/" + callRecordId + "/recording", null, null, true, false);
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException("录音保存失败", e);
        }
        return target.getAbsolutePath();
    }

    // ---- notices, bonus, referral ----

    public final List<AgentNotice> getNotifications() {
        // Returns the list without storing it in notifications.
        return parseList(call("GET", "/api/notices", null, true).optJSONArray("items"), new ModelMapper(7));
    }

    public final void markNotificationRead(String noticeId) {
        call("POST", "/api/notices/" + noticeId + "/read", new JSONObject(), true);
    }

    public final BonusSnapshot getBonus() {
        JSONObject answer = call("GET", "/api/bonus", null, true);
        List programs = parseList(answer.optJSONArray("programs"), new ModelJsonParser(1, this, ApiClient.class, "parseBonusProgram",
                "parseBonusProgram(Lorg/json/JSONObject;)Lcom/garletra/khb/business/BonusProgram;", 0));
        // Both cent totals default to 0 when absent.
        return new BonusSnapshot(programs, answer.optInt("awardedCentsToday"), answer.optInt("lifetimeAwardedCents"));
    }

    public final ReferralPage getReferral() {
        JSONObject answer = call("GET", "/api/referral", null, true);
        ArrayList<ReferralRuleSummary> rules = new ArrayList<>();
        // Rules and referrals are read from their arrays; missing arrays give empty lists.
        for (JSONObject r : objects(answer.optJSONArray("rules"))) {
            rules.add(new ReferralRuleSummary(r.optInt("callCount"), r.optInt("amountCents"), r.optString("kind")));
        }
        ArrayList<MyReferral> referrals = new ArrayList<>();
        for (JSONObject p : objects(answer.optJSONArray("referrals"))) {
            referrals.add(new MyReferral(p.optInt("rewardCents"), p.optString("name"), p.optString("jobNumber")));
        }
        return new ReferralPage(answer.optString("referralCode"), answer.optString("shareText"), rules, referrals);
    }

    // ---- wallet ----

    public final WalletSnapshot fetchWallet() {
        // Loads the first page and replaces the cached wallet, dropping any pages that getWallet
        // added.
        wallet = parseWallet(call("GET", "/api/wallet", null, true), null);
        return wallet;
    }

    /** Loads the next page of call incomes after the cached wallet's. */
    public final WalletSnapshot getWallet() {
        WalletSnapshot cached = wallet;
        // The offset is the number of calls already held. With 20 cached calls, the request asks
        // for offset=20 and parseWallet appends the new page after those 20; without a cache it
        // starts at 0.
        int offset = cached == null ? 0 : cached.calls.size();
        wallet = parseWallet(call("GET", "/api/wallet?offset=" + offset, null, true), cached);
        return wallet;
    }

    public final WalletSnapshot withdraw(Integer amountYuan) {
        // amountYuan may be null and is then sent as JSON null. The answer is a full wallet, so
        // paging starts over.
        wallet = parseWallet(call("POST", "/api/wallet/withdrawals", json("amountYuan", amountYuan), true), null);
        return wallet;
    }

    public final byte[] fetchPaymentQr() {
        // Returns null when the server has no QR image (404).
        return exchange("GET", "/api/wallet/payment-qr", null, null, true, true);
    }

    public final void uploadPaymentQr(byte[] image, String mimeType) {
        // The given MIME type is sent as the Content-Type.
        exchange("PUT", "/api/wallet/payment-qr", image, mimeType, true, false);
    }

    // ---- profile ----

    public final byte[] fetchAvatar() {
        // Returns null when the agent has no avatar (404).
        return exchange("GET", "/api/profile/avatar", null, null, true, true);
    }

    public final void uploadAvatar(byte[] jpeg) {
        exchange("PUT", "/api/profile/avatar", jpeg, "image/jpeg", true, false);
    }

    public final void updateEmail(String email) {
        // Sends only the email field.
        call("PUT", "/api/profile", json("email", email), true);
    }

    public final void submitIdentity(String realName, String idNumber, byte[] frontJpeg) {
        // The image goes inline as single-line Base64, because NO_WRAP adds no line breaks.
        call("POST", "/api/profile/identity", json("realName", realName, "idNumber", idNumber,
                "image", android.util.Base64.encodeToString(frontJpeg, android.util.Base64.NO_WRAP)), true);
        // Reloads the agent so that the in-memory agent and the kept session reflect the
        // submission. If this reload fails, it throws after the identity was already sent.
        refreshAgent();
    }

    /** Sends a read-aloud recording of a drill script; returns the scored attempt. */
    public final JSONObject uploadScriptDrill(String scriptId, byte[] wav) {
        byte[] answer = exchange("POST", "/api/script-drill/" + scriptId + "/attempts", wav, "audio/wav", true, false);
        // The answer is parsed directly: unlike in call, an empty body is not turned into an empty
        // object and raises the unreadable-data error.
        return parse(new String(answer, StandardCharsets.UTF_8));
    }

    // ---- JSON ----

    public static <T> ArrayList<T> parseList(JSONArray array, Function1 parser) {
        ArrayList<T> list = new ArrayList<>();
        // Items that are not JSON objects are skipped. The cast to T is unchecked, so a parser
        // that returns another type fails only when an element is used.
        for (JSONObject item : objects(array)) {
            list.add((T) parser.invoke(item));
        }
        return list;
    }

    public static int readInt(JSONObject json, String key, int fallback) {
        // isNull is true both for a missing key and for JSON null, so both give fallback; a
        // non-numeric value also gives fallback through optInt.
        return json.isNull(key) ? fallback : json.optInt(key, fallback);
    }

    public static String optStringOrNull(JSONObject json, String key) {
        // Missing, null and empty all become null, so callers test only one case.
        String value = json.isNull(key) ? null : json.optString(key);
        return value == null || value.isEmpty() ? null : value;
    }

    public static String optText(JSONObject json, String key) {
        // Unlike optStringOrNull, an empty string stays empty; only a missing key or null gives
        // null.
        return json.isNull(key) ? null : json.optString(key);
    }

    public static Double optDoubleOrNull(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        double value = json.optDouble(key);
        // optDouble returns NaN for values that aren't numbers, and that NaN is mapped to null as
        // well. For example, "abc" gives null and "2.5" gives 2.5.
        return Double.isNaN(value) ? null : value;
    }

    public static Long optLong(JSONObject json, String key) {
        // A missing key or null gives null; a non-numeric value gives 0 from optLong.
        return json.isNull(key) ? null : json.optLong(key);
    }

    public static AgentLevel parseLevel(JSONObject json) {
        // Missing numbers default to 0 and missing texts to "".
        return new AgentLevel(json.optInt("requiredGrowthPoints"), json.optInt("unitPriceCents"), json.optString("key"), json.optString("label"));
    }

    public static SipProvider parseSipLine(JSONObject json) {
        // Missing fields become "".
        return new SipProvider(json.optString("id"), json.optString("displayName"), json.optString("server"), json.optString("transport"),
                json.optString("username"), json.optString("authUsername"), json.optString("password"), json.optString("dialPlan"),
                json.optString("callerNumber"));
    }

    private static Agent parseAgent(JSONObject a) {
        // A missing agent object gives null, which then stands for "no agent" in agent.
        if (a == null) {
            return null;
        }
        return new Agent(a.optString("id"), a.optString("jobNumber"), a.optString("name"), a.optString("groupName"),
                a.optInt("historicalCallCount"), a.optInt("historicalInterestedCount"), a.optInt("claimedRewardYuan"),
                a.optBoolean("dialPadEnabled"), a.optString("referralCode"), a.optString("phone"), optStringOrNull(a, "referrerName"),
                a.optBoolean("hasAvatar"), a.optString("email"), a.optString("city"), a.optBoolean("identityVerified"));
    }

    private static List<CallTask> parseTasks(JSONArray array) {
        ArrayList<CallTask> list = new ArrayList<>();
        // Each task's nested arrays are parsed the same way: missing arrays give empty lists and
        // entries that aren't objects are dropped.
        for (JSONObject t : objects(array)) {
            ArrayList<CallScriptTemplate> scripts = new ArrayList<>();
            for (JSONObject s : objects(t.optJSONArray("callScripts"))) {
                scripts.add(new CallScriptTemplate(s.optString("name"), s.optString("content")));
            }
            ArrayList<SmsTemplate> sms = new ArrayList<>();
            for (JSONObject s : objects(t.optJSONArray("smsTemplates"))) {
                sms.add(new SmsTemplate(s.optString("id"), s.optString("title"), s.optString("content"), s.optString("statusLabel"), s.optBoolean("approved")));
            }
            ArrayList<CallTag> tags = new ArrayList<>();
            for (JSONObject s : objects(t.optJSONArray("callTags"))) {
                tags.add(new CallTag(s.optString("id"), s.optString("name")));
            }
            ArrayList<FollowReward> rewards = new ArrayList<>();
            for (JSONObject s : objects(t.optJSONArray("followRewards"))) {
                rewards.add(new FollowReward(s.optInt("amountCents"), s.optString("name")));
            }
            ArrayList<Customer> customers = new ArrayList<>();
            for (JSONObject s : objects(t.optJSONArray("customers"))) {
                customers.add(parseCustomer(s));
            }
            ArrayList sipLines = parseList(t.optJSONArray("sipProviders"), new ModelJsonParser(1, INSTANCE, ApiClient.class, "parseSipLine",
                    "parseSipLine(Lorg/json/JSONObject;)Lcom/garletra/khb/business/SipProvider;", 4));
            list.add(new CallTask(t.optString("id"), t.optString("name"), t.optString("period"), t.optString("description"),
                    t.optString("assignedGroup"), sipLines, scripts, sms, customers, t.optInt("totalCount"), t.optInt("completedCount"),
                    strings(t.optJSONArray("assignedGroups")), t.optString("periodStart"), t.optString("periodEnd"), ints(t.optJSONArray("callWeekdays")),
                    t.optString("callTimeStart"), t.optString("callTimeEnd"), tags, t.optBoolean("requireIdentityVerified"),
                    t.optInt("pendingCount"), t.optInt("claimedCount"), rewards));
        }
        return list;
    }

    private static Customer parseCustomer(JSONObject c) {
        Gender gender = Gender.UNKNOWN;
        // Picks the Gender whose name equals the text exactly, case included; anything else stays
        // UNKNOWN.
        for (Gender value : Gender.values()) {
            if (value.name().equals(c.optString("gender"))) {
                gender = value;
            }
        }
        ArrayList history = parseList(c.optJSONArray("history"), new ModelMapper(2));
        // 16|32|64|128|1024|2048: intention, note, connected, duration, dialed and status start empty.
        return new Customer(c.optString("id"), c.optString("name"), c.optString("phone"), gender, null, null, null, 0L,
                c.optBoolean("completed"), history, false, null, 3312);
    }

    private static AgentPerformance parsePerformance(JSONObject p) {
        // nextLevel is optional and becomes null when absent; rates and points default to 0.
        JSONObject next = p.optJSONObject("nextLevel");
        ArrayList<TaskGrowth> growth = new ArrayList<>();
        for (JSONObject g : objects(p.optJSONArray("taskGrowth"))) {
            growth.add(new TaskGrowth(g.optString("taskId"), g.optString("taskName"), g.optDouble("growthPoints", 0), parseLevel(g.optJSONObject("level"))));
        }
        return new AgentPerformance(p.optInt("calls"), p.optInt("interested"), p.optDouble("intentionRate", 0), p.optInt("dialed"),
                p.optInt("connected"), p.optDouble("connectRate", 0), p.optDouble("growthPoints", 0), parseLevel(p.optJSONObject("level")),
                next == null ? null : parseLevel(next), p.optInt("balanceCents"), p.optInt("lifetimeEarningsCents"),
                p.optInt("minimumDurationSeconds"), p.optInt("frozenCents"), p.optInt("pendingReviewCents"), p.optBoolean("hasPaymentQr"),
                parseList(p.optJSONArray("levels"), AgentLevelParser.LEVEL_PARSER), growth);
    }

    /** A wallet answer; with previous, the answer's calls are appended to the earlier pages. */
    private WalletSnapshot parseWallet(JSONObject w, WalletSnapshot previous) {
        ArrayList<WalletCallIncome> calls = new ArrayList<>();
        // Earlier pages come first, so the list keeps the server's order across pages.
        if (previous != null) {
            calls.addAll(previous.calls);
        }
        for (JSONObject c : objects(w.optJSONArray("calls"))) {
            IntentLevel intention = null;
            // An intention text that matches no IntentLevel name leaves intention null.
            for (IntentLevel value : IntentLevel.values()) {
                if (value.name().equals(c.optString("intention"))) {
                    intention = value;
                }
            }
            calls.add(new WalletCallIncome(c.optString("id"), c.optString("completedAt"), c.optInt("durationSeconds"), intention,
                    c.optString("customerName"), c.optBoolean("validCall"), c.optString("levelLabel"), c.optInt("incomeCents"),
                    c.optDouble("growthPoints", 0), c.optString("reviewStatus"), c.optString("reviewNote"), c.optInt("incentiveBonusCents")));
        }
        ArrayList<IncentivePlanCard> plans = new ArrayList<>();
        for (JSONObject p : objects(w.optJSONArray("incentivePlans"))) {
            plans.add(new IncentivePlanCard(p.optString("id"), p.optString("name"), p.optInt("bonusCents"), p.optString("cycle"),
                    p.optString("startsAt"), p.optString("endsAt"), ints(p.optJSONArray("weekdays")),
                    p.isNull("monthDayFrom") ? null : p.optInt("monthDayFrom"), p.isNull("monthDayTo") ? null : p.optInt("monthDayTo"),
                    strings(p.optJSONArray("groupNames")), p.optInt("earnedCents"), p.optInt("pendingCents"), p.optString("cycleLabel"),
                    p.optString("timeZone")));
        }
        List withdrawals = parseList(w.optJSONArray("withdrawals"), new ModelJsonParser(1, this, ApiClient.class, "parseWithdrawal",
                "parseWithdrawal(Lorg/json/JSONObject;)Lcom/garletra/khb/business/Withdrawal;", 1));
        List adjustments = parseList(w.optJSONArray("adjustments"), new ModelJsonParser(1, this, ApiClient.class, "parseAdjustment",
                "parseAdjustment(Lorg/json/JSONObject;)Lcom/garletra/khb/business/Adjustment;", 2));
        // hasMoreCalls is false when absent, which ends the paging.
        return new WalletSnapshot(parsePerformance(w.optJSONObject("performance")), calls, withdrawals, w.optBoolean("hasMoreCalls"),
                plans, w.optInt("minWithdrawalCents"), adjustments);
    }

    private static List<JSONObject> objects(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<>();
        // A null array gives an empty list. Entries that aren't objects, JSON null included, are
        // skipped, so indexes in the result can differ from the array's.
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(array.optJSONObject(i));
            }
        }
        return list;
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Every entry is kept, and entries that aren't strings are turned into text by
            // optString.
            list.add(array.optString(i));
        }
        return list;
    }

    private static ArrayList<Integer> ints(JSONArray array) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries that aren't numbers become 0, so the list always has the array's length.
            list.add(array.optInt(i));
        }
        return list;
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        // Takes alternating keys and values, so the argument count must be even and each even
        // position must hold a String. A null value becomes JSONObject.NULL, so the key is still
        // sent, with null as its value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(json, (String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
        }
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            // A JSONException, such as for a NaN or infinite number, becomes unchecked so callers
            // need no try.
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject json) {
        try {
            // Round-trips through text to get a deep copy that shares no nested objects with the
            // source.
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readFile(File file) {
        try {
            // readAll closes the stream. A missing or unreadable file becomes an
            // IllegalStateException naming the file.
            return readAll(new java.io.FileInputStream(file));
        } catch (IOException e) {
            throw new IllegalStateException("无法读取文件 " + file.getName(), e);
        }
    }
}
