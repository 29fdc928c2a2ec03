/*
 * Stand-in for the app's HTTP backend (the call-centre server behind app.api.ApiClient), which
 * can't be had. It serves exactly the endpoints ApiClient and the update code call, on 127.0.0.1,
 * from in-memory state seeded by /backend/seed.json, and does the work from its input: captchas
 * drawn and checked, passwords checked and changed, token sessions, customers claimed per call and
 * finished by their result, wallet and withdrawal rules, urge cooldowns, rates and ranks counted
 * from the recorded calls, uploads kept and served back, drill recordings scored from the WAV.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendStub {
    private static final long DAY = 86_400_000L;
    private static final int PAGE = 20;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static String sipHost = "127.0.0.1";
    private static int sipPort = 5060;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject seed;
    private final List<JSONObject> agents = new ArrayList<>();
    private final List<JSONObject> tasks = new ArrayList<>();
    private final List<JSONObject> lines = new ArrayList<>();
    private final List<JSONObject> calls = new ArrayList<>();
    private final List<JSONObject> withdrawals = new ArrayList<>();
    private final List<JSONObject> adjustments = new ArrayList<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private final List<JSONObject> clientLogs = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Agent id to the task whose workbench the agent has open: entered, kept by presence, ended by leave. */
    private final Map<String, String> workingIn = new HashMap<>();
    private final Map<String, JSONObject> attempts = new HashMap<>();
    private JSONObject release;
    private byte[] apk;
    private int skipSeq;
    private int idSeq = 100;

    /** An error answer: the status and the message the app shows. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private BackendStub(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        long now = System.currentTimeMillis();
        agents.addAll(list(seed.getJSONArray("agents")));
        tasks.addAll(list(seed.getJSONArray("tasks")));
        lines.addAll(list(seed.getJSONArray("sipLines")));
        for (JSONObject call : list(seed.getJSONArray("calls"))) {
            call.put("at", now - call.optLong("daysAgo") * DAY - 3_600_000L).put("finished", true).put("seeded", true);
            for (JSONObject follow : list(call.getJSONArray("follows"))) {
                follow.put("createdAt", iso(now - follow.optLong("daysAgo") * DAY));
            }
            calls.add(call);
        }
        for (JSONObject task : tasks) {
            String start = LocalDate.now().plusDays(task.getInt("periodStartDays")).toString();
            String end = LocalDate.now().plusDays(task.getInt("periodEndDays")).toString();
            task.put("periodStart", start).put("periodEnd", end).put("period", start + " 至 " + end);
            for (JSONObject customer : list(task.getJSONArray("customers"))) {
                customer.put("seq", 0);
            }
        }
        JSONObject wallet = seed.getJSONObject("wallet");
        for (JSONObject w : list(wallet.getJSONArray("withdrawals"))) {
            withdrawals.add(w.put("requestedAt", iso(now - w.optLong("daysAgo") * DAY)).put("reviewedAt", iso(now - w.optLong("daysAgo") * DAY + DAY)).put("seeded", true));
        }
        for (JSONObject plan : list(wallet.getJSONArray("incentivePlans"))) {
            plan.put("startsAt", iso(now + plan.getInt("periodStartDays") * DAY)).put("endsAt", iso(now + plan.getInt("periodEndDays") * DAY));
        }
        for (JSONObject a : list(wallet.getJSONArray("adjustments"))) {
            adjustments.add(a.put("createdAt", iso(now - a.optLong("daysAgo") * DAY)));
        }
        for (JSONObject n : list(seed.getJSONArray("notices"))) {
            notices.add(n.put("createdAt", iso(now - n.optLong("daysAgo") * DAY)).put("readBy", new JSONArray()));
        }
        setRelease(seed.getJSONObject("release").getInt("versionCode"), seed.getJSONObject("release").getString("versionName"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStub start(int port) throws Exception {
        return new BackendStub(port);
    }

    /** Where the SIP stand-in listens: the SIP lines handed out point there. */
    public static void setSipServer(String host, int port) {
        sipHost = host;
        sipPort = port;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Publishes a release (and builds its APK), as a newer build would be published. */
    public synchronized void setRelease(int versionCode, String versionName) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nVersion-Code: " + versionCode + "\nVersion-Name: " + versionName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        apk = bytes.toByteArray();
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(apk)) {
            sha.append(String.format("%02x", b));
        }
        release = new JSONObject().put("versionName", versionName).put("versionCode", versionCode).put("sizeBytes", apk.length).put("sha256", sha.toString());
    }

    /** The code a captcha image shows (what a person reads off it). */
    public synchronized String captchaCode(String captchaId) {
        return captchas.get(captchaId);
    }

    /** The task whose workbench the agent has open, or null once it is left. */
    public synchronized String workingIn(String agentId) {
        return workingIn.get(agentId);
    }

    /** The client log entries received so far. */
    public synchronized List<JSONObject> clientLogs() {
        return new ArrayList<>(clientLogs);
    }

    /** Starts the stand-ins: the SIP server stand-in, then this backend (README start). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int sip = args.length > 1 ? Integer.parseInt(args[1]) : 5060;
        sip = sipserver.SipServerStub.start(sip).port();
        setSipServer("127.0.0.1", sip);
        BackendStub stub = start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + stub.port() + " (SIP lines -> 127.0.0.1:" + sip + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Object result;
            synchronized (this) {
                result = route(exchange, body);
            }
            if (result instanceof byte[]) {
                answer = (byte[]) result;
                type = "application/octet-stream";
            } else {
                answer = String.valueOf(result == null ? new JSONObject() : result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail e) {
            status = e.status;
            answer = json("message", e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            answer = json("message", "请求无效：" + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private Object route(HttpExchange exchange, byte[] body) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String[] p = path.replaceFirst("^/api/", "").split("/");
        String route = method + " " + p[0];
        JSONObject in = body.length > 0 && body[0] == '{' ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
        switch (route) {
            case "GET login":
            case "GET register":
                return captcha();
            case "POST login":
                return login(in);
            case "POST register":
                return register(in);
            case "POST client-logs":
                // Crash logs come from logged-out apps too.
                clientLogs.addAll(list(in.getJSONArray("logs")));
                return json("accepted", in.getJSONArray("logs").length());
            case "GET app":
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                if (p.length > 1 && p[1].equals("download")) {
                    return apk;
                }
                return new JSONObject(release.toString()).put("originUrl", base)
                        .put("downloadUrl", base + "/api/app/download/khb-" + release.getString("versionName") + ".apk");
            default:
                break;
        }
        JSONObject me = auth(exchange.getRequestHeaders().getFirst("Authorization"));
        String id = me.getString("id");
        switch (route) {
            case "GET session":
                return session(me);
            case "GET agent":
                return agentJson(me);
            case "POST heartbeat":
                return null;
            case "GET tasks":
                if (p.length == 1) {
                    return json("tasks", tasksJson(me));
                }
                return performance(me, task(me, p[1]));
            case "POST tasks":
                return taskAction(me, task(me, p[1]), p, in, body);
            case "POST sip-line":
                releaseLines(id);
                return null;
            case "GET task-rates":
                return rates(me);
            case "GET leaderboard":
                return leaderboard(me, query == null ? 1 : Integer.parseInt(query.replaceAll("\\D", "")));
            case "GET intent-customers":
                if (p.length == 1) {
                    return intentCustomers(me);
                }
                return recording(myCall(id, p[1]));
            case "POST intent-customers":
                return intentAction(me, myCall(id, p[1]), p[2], in);
            case "GET notices":
                JSONArray items = new JSONArray();
                for (JSONObject n : notices) {
                    JSONObject notice = new JSONObject(n.toString()).put("read", has(n.getJSONArray("readBy"), id));
                    notice.remove("readBy");
                    items.put(notice);
                }
                return json("items", items);
            case "POST notices":
                for (JSONObject n : notices) {
                    if (n.getString("id").equals(p[1]) && !has(n.getJSONArray("readBy"), id)) {
                        n.getJSONArray("readBy").put(id);
                    }
                }
                return null;
            case "GET bonus":
                return bonus(me);
            case "GET referral":
                return referral(me);
            case "GET wallet":
                if (p.length > 1) {
                    return file(id + "/qr");
                }
                return wallet(me, query == null ? 0 : Integer.parseInt(query.replaceAll("\\D", "")));
            case "POST wallet":
                return withdraw(me, in);
            case "PUT wallet":
                return upload(id + "/qr", body, 5 * 1024 * 1024);
            case "GET profile":
                return file(id + "/avatar");
            case "PUT profile":
                if (p.length > 1) {
                    upload(id + "/avatar", body, 512 * 1024);
                    me.put("hasAvatar", true);
                    return null;
                }
                return profile(me, in);
            case "POST profile":
                return identity(me, in);
            case "GET script-drill":
                return drill(id);
            case "POST script-drill":
                return score(id, p[1], body);
            default:
                throw new Fail(404, "接口不存在：" + method + " " + path);
        }
    }

    // ---- login, register, session ----

    private JSONObject captcha() throws Exception {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, 120, 44);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RANDOM.nextInt(0xFFFFFF)));
            g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(44), RANDOM.nextInt(120), RANDOM.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(20 + RANDOM.nextInt(100), 30 + RANDOM.nextInt(80), 90 + RANDOM.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 27, 32 + RANDOM.nextInt(6) - 3);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String id = UUID.randomUUID().toString();
        captchas.put(id, code.toString());
        return json("id", id, "image", Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    /** The captcha's code, checked once: a used or wrong code needs a new captcha. */
    private void checkCaptcha(JSONObject in) throws Exception {
        String code = captchas.remove(in.optString("captchaId"));
        if (code == null) {
            throw new Fail(400, "验证码已过期，请刷新");
        }
        if (!code.equalsIgnoreCase(in.optString("captchaCode").trim())) {
            throw new Fail(400, "验证码错误");
        }
    }

    private JSONObject login(JSONObject in) throws Exception {
        checkCaptcha(in);
        for (JSONObject a : agents) {
            if (a.getString("username").equals(in.optString("username")) && a.getString("password").equals(in.optString("password"))) {
                return newSession(a);
            }
        }
        throw new Fail(400, "账号或密码错误");
    }

    private JSONObject register(JSONObject in) throws Exception {
        checkCaptcha(in);
        String username = in.optString("username").trim();
        String realName = in.optString("realName").trim();
        String invite = in.optString("inviteCode").trim();
        if (!username.matches("[A-Za-z0-9_]{4,20}")) {
            throw new Fail(400, "账号需为 4 到 20 位字母、数字或下划线");
        }
        if (agentBy("username", username) != null) {
            throw new Fail(409, "账号已被注册");
        }
        if (realName.length() < 2 || realName.length() > 4) {
            throw new Fail(400, "真实姓名为 2 到 4 个字");
        }
        if (in.optString("password").length() < 6) {
            throw new Fail(400, "密码至少 6 位");
        }
        if (!invite.isEmpty() && agentBy("referralCode", invite) == null) {
            throw new Fail(400, "推荐码无效");
        }
        int n = agents.size() + 1001;
        JSONObject a = json("id", "a" + n, "username", username, "password", in.optString("password"), "jobNumber", "K" + n,
                "name", realName, "groupName", seed.getString("newAgentGroup"), "dialPadEnabled", false, "referralCode", "KHB" + n,
                "phone", "", "referrerCode", invite, "email", "", "city", "", "identityVerified", false, "balanceCents", 0,
                "lifetimeEarningsCents", 0, "lifetimeBonusCents", 0);
        agents.add(a);
        return newSession(a);
    }

    /** A new token replaces the agent's earlier sessions. */
    private JSONObject newSession(JSONObject a) throws Exception {
        tokens.values().removeIf(a.getString("id")::equals);
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.getString("id"));
        return session(a).put("token", token);
    }

    private JSONObject session(JSONObject a) throws Exception {
        JSONObject line = null;
        for (JSONObject l : lines) {
            if (a.getString("id").equals(l.optString("heldBy"))) {
                line = lineJson(l, true);
            }
        }
        return json("agent", agentJson(a), "tasks", tasksJson(a), "sipLine", line);
    }

    private JSONObject auth(String header) throws Exception {
        String agentId = header == null ? null : tokens.get(header.replaceFirst("^Bearer ", ""));
        if (agentId == null) {
            throw new Fail(401, "登录已失效，请重新登录");
        }
        return agentBy("id", agentId);
    }

    private JSONObject agentJson(JSONObject a) throws Exception {
        List<JSONObject> mine = callsOf(a.getString("id"), null, 0);
        JSONObject referrer = a.optString("referrerCode").isEmpty() ? null : agentBy("referralCode", a.getString("referrerCode"));
        return json("id", a.get("id"), "jobNumber", a.get("jobNumber"), "name", a.get("name"), "groupName", a.get("groupName"),
                "historicalCallCount", mine.size(), "historicalInterestedCount", count(mine, "INTERESTED"),
                "claimedRewardYuan", referralRewards(a) / 100, "dialPadEnabled", a.get("dialPadEnabled"), "referralCode", a.get("referralCode"),
                "phone", a.get("phone"), "referrerName", referrer == null ? null : referrer.get("name"), "hasAvatar", files.containsKey(a.get("id") + "/avatar"),
                "email", a.get("email"), "city", a.get("city"), "identityVerified", a.get("identityVerified"));
    }

    private JSONObject profile(JSONObject me, JSONObject in) throws Exception {
        if (in.has("password")) {
            if (!me.getString("password").equals(in.optString("currentPassword"))) {
                throw new Fail(400, "当前密码不正确");
            }
            if (in.getString("password").length() < 6) {
                throw new Fail(400, "新密码至少 6 位");
            }
            me.put("password", in.getString("password"));
        }
        if (in.has("email")) {
            if (!in.getString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fail(400, "邮箱格式不正确");
            }
            me.put("email", in.getString("email"));
        }
        return agentJson(me);
    }

    /** Identity check: a photo, a 2–4 character name and an ID number with a valid check digit. */
    private JSONObject identity(JSONObject me, JSONObject in) throws Exception {
        String number = in.optString("idNumber").trim().toUpperCase();
        if (Base64.getDecoder().decode(in.optString("image")).length == 0) {
            throw new Fail(400, "请上传身份证照片");
        }
        String name = in.optString("realName").trim();
        if (name.length() < 2 || name.length() > 4) {
            throw new Fail(400, "姓名无效");
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        if (!number.matches("\\d{17}[\\dX]")) {
            throw new Fail(400, "身份证号无效");
        }
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != number.charAt(17)) {
            throw new Fail(400, "身份证号无效");
        }
        me.put("identityVerified", true).put("realName", name).put("idNumber", number);
        return agentJson(me);
    }

    // ---- tasks, customers, SIP lines ----

    private JSONArray tasksJson(JSONObject a) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : tasks) {
            if (!has(t.getJSONArray("assignedGroups"), a.getString("groupName"))) {
                continue;
            }
            JSONObject task = new JSONObject(t.toString());
            JSONArray providers = new JSONArray();
            for (JSONObject l : lines) {
                if (l.getString("taskId").equals(t.getString("id"))) {
                    providers.put(lineJson(l, false));
                }
            }
            JSONArray current = new JSONArray();
            int done = 0;
            int pending = 0;
            int claimed = 0;
            for (JSONObject c : list(t.getJSONArray("customers"))) {
                if (c.optBoolean("done")) {
                    done++;
                } else if (c.has("claimedBy")) {
                    claimed++;
                    if (c.getString("claimedBy").equals(a.getString("id"))) {
                        current.put(customerJson(c));
                    }
                } else {
                    pending++;
                }
            }
            task.put("assignedGroup", a.get("groupName")).put("sipProviders", providers).put("customers", current)
                    .put("totalCount", t.getJSONArray("customers").length()).put("completedCount", done)
                    .put("pendingCount", pending).put("claimedCount", claimed);
            out.put(task);
        }
        return out;
    }

    private JSONObject task(JSONObject a, String taskId) throws Exception {
        for (JSONObject t : tasks) {
            if (t.getString("id").equals(taskId) && has(t.getJSONArray("assignedGroups"), a.getString("groupName"))) {
                return t;
            }
        }
        throw new Fail(409, "任务已不在当前账号下");
    }

    private Object taskAction(JSONObject me, JSONObject t, String[] p, JSONObject in, byte[] body) throws Exception {
        String id = me.getString("id");
        String taskId = t.getString("id");
        switch (p[2]) {
            case "enter":
                LocalDate today = LocalDate.now();
                if (today.isBefore(LocalDate.parse(t.getString("periodStart"))) || today.isAfter(LocalDate.parse(t.getString("periodEnd")))) {
                    throw new Fail(409, "任务不在执行期内");
                }
                if (t.optBoolean("requireIdentityVerified") && !me.optBoolean("identityVerified")) {
                    throw new Fail(403, "该任务需要先完成实名认证");
                }
                workingIn.put(id, taskId);
                return null;
            case "presence":
                workingIn.put(id, taskId);
                return null;
            case "leave":
                workingIn.remove(id, taskId);
                return null;
            case "claim":
                return claim(id, t);
            case "sip-line":
                return claimLine(id, taskId);
            case "customers":
                return customerAction(me, t, customer(t, p[3]), p[4], in, body);
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    /** Hands out the agent's open customer, else the next free one (skipped ones last). */
    private JSONObject claim(String agentId, JSONObject t) throws Exception {
        JSONObject pick = null;
        for (JSONObject c : list(t.getJSONArray("customers"))) {
            if (!c.optBoolean("done") && agentId.equals(c.optString("claimedBy"))) {
                pick = c;
            }
        }
        if (pick == null) {
            for (JSONObject c : list(t.getJSONArray("customers"))) {
                if (!c.optBoolean("done") && !c.has("claimedBy") && (pick == null || c.getInt("seq") < pick.getInt("seq"))) {
                    pick = c;
                }
            }
        }
        if (pick != null) {
            pick.put("claimedBy", agentId);
        }
        int pending = 0;
        int others = 0;
        for (JSONObject c : list(t.getJSONArray("customers"))) {
            if (!c.optBoolean("done") && !c.has("claimedBy")) {
                pending++;
            } else if (!c.optBoolean("done") && !agentId.equals(c.getString("claimedBy"))) {
                others++;
            }
        }
        return json("customer", pick == null ? null : customerJson(pick), "pending", pending, "claimedByOthers", others);
    }

    private JSONObject customer(JSONObject t, String customerId) throws Exception {
        for (JSONObject c : list(t.getJSONArray("customers"))) {
            if (c.getString("id").equals(customerId)) {
                return c;
            }
        }
        throw new Fail(404, "客户不存在");
    }

    private JSONObject customerJson(JSONObject c) throws Exception {
        JSONArray history = new JSONArray();
        String gender = "UNKNOWN";
        List<JSONObject> past = new ArrayList<>();
        for (JSONObject call : calls) {
            if (call.getString("customerId").equals(c.getString("id")) && call.optBoolean("finished")) {
                past.add(call);
            }
        }
        past.sort(Comparator.comparingLong((JSONObject call) -> call.optLong("at")).reversed());
        for (JSONObject call : past) {
            history.put(json("taskName", taskOf(call).get("name"), "followedUpAt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(call.getLong("at")),
                    "agentName", agentBy("id", call.getString("agentId")).get("name"), "gender", call.opt("gender"),
                    "intention", call.opt("intention"), "note", call.optString("note"), "connected", call.optBoolean("connected"),
                    "callDurationSeconds", call.optLong("durationSeconds")));
            if (gender.equals("UNKNOWN")) {
                gender = call.optString("gender", "UNKNOWN");
            }
        }
        return json("id", c.get("id"), "name", c.get("name"), "phone", c.get("phone"), "gender", gender,
                "completed", c.optBoolean("done"), "history", history);
    }

    private Object customerAction(JSONObject me, JSONObject t, JSONObject c, String action, JSONObject in, byte[] body) throws Exception {
        String id = me.getString("id");
        // A recording is uploaded after the result, when the customer is no longer held.
        if (!id.equals(c.optString("claimedBy")) && !action.equals("recording")) {
            throw new Fail(409, "该客户不在你的名下");
        }
        JSONObject call = null;
        for (JSONObject r : calls) {
            if (r.getString("agentId").equals(id) && r.getString("customerId").equals(c.getString("id")) && !r.optBoolean("finished")) {
                call = r;
            }
        }
        if (call == null && (action.equals("progress") || action.equals("result"))) {
            call = json("id", "r" + (++idSeq), "agentId", id, "taskId", t.get("id"), "customerId", c.get("id"),
                    "recording", false, "reviewStatus", "PENDING", "follows", new JSONArray(), "note", "", "tagIds", new JSONArray());
            calls.add(call);
        }
        switch (action) {
            case "progress":
                call.put("at", System.currentTimeMillis()).put("connected", in.optBoolean("connected"))
                        .put("durationSeconds", in.optLong("durationSeconds")).put("callStatus", in.opt("callStatus"))
                        .put("outcome", in.opt("outcome")).put("sipCode", in.opt("sipCode")).put("sipPhrase", in.opt("sipPhrase"));
                return null;
            case "result":
                if (in.optString("callStatus").equals("NORMAL") && in.isNull("intention")) {
                    throw new Fail(400, "正常接通请选择客户意向");
                }
                call.put("at", call.optLong("at", System.currentTimeMillis())).put("callStatus", in.get("callStatus"))
                        .put("intention", in.opt("intention")).put("gender", in.optString("gender", "UNKNOWN"))
                        .put("tagIds", in.optJSONArray("tagIds")).put("note", in.optString("note"))
                        .put("connected", in.optBoolean("connected")).put("durationSeconds", in.optLong("durationSeconds"))
                        .put("finished", true);
                c.put("done", true).remove("claimedBy");
                return null;
            case "skip":
                c.remove("claimedBy");
                c.put("seq", ++skipSeq);
                return null;
            case "sms":
                JSONObject template = null;
                for (JSONObject s : list(t.getJSONArray("smsTemplates"))) {
                    if (s.getString("id").equals(in.optString("templateId"))) {
                        template = s;
                    }
                }
                if (template == null || !template.optBoolean("approved")) {
                    throw new Fail(400, "该模板尚未通过短信平台审核");
                }
                return null;
            case "recording":
                JSONObject last = null;
                for (JSONObject r : calls) {
                    if (r.getString("agentId").equals(id) && r.getString("customerId").equals(c.getString("id"))) {
                        last = r;
                    }
                }
                if (last == null) {
                    throw new Fail(409, "没有对应的通话记录");
                }
                files.put("rec/" + last.getString("id"), body);
                last.put("recording", true);
                return null;
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    private JSONObject claimLine(String agentId, String taskId) throws Exception {
        JSONObject free = null;
        for (JSONObject l : lines) {
            if (agentId.equals(l.optString("heldBy")) && l.getString("taskId").equals(taskId)) {
                return json("sipLine", lineJson(l, true));
            }
            if (free == null && !l.has("heldBy") && l.getString("taskId").equals(taskId)) {
                free = l;
            }
        }
        if (free == null) {
            return json("sipLine", null);
        }
        releaseLines(agentId);
        free.put("heldBy", agentId);
        return json("sipLine", lineJson(free, true));
    }

    private void releaseLines(String agentId) throws Exception {
        for (JSONObject l : lines) {
            if (agentId.equals(l.optString("heldBy"))) {
                l.remove("heldBy");
            }
        }
    }

    private JSONObject lineJson(JSONObject l, boolean withPassword) throws Exception {
        return json("id", l.get("id"), "displayName", l.get("displayName"), "server", sipHost + ":" + sipPort,
                "transport", l.optString("transport", "UDP"), "username", l.get("username"), "authUsername", l.optString("authUsername"),
                "password", withPassword ? l.get("password") : "", "dialPlan", l.optString("dialPlan"), "callerNumber", l.get("callerNumber"));
    }

    // ---- numbers counted from the recorded calls ----

    /** The agent's calls (any agent when agentId is null), of one task when taskId is set, since a time. */
    private List<JSONObject> callsOf(String agentId, String taskId, long since) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : calls) {
            if ((agentId == null || c.getString("agentId").equals(agentId)) && (taskId == null || c.getString("taskId").equals(taskId))
                    && c.has("at") && c.getLong("at") >= since) {
                out.add(c);
            }
        }
        return out;
    }

    private static int count(List<JSONObject> list, String intention) throws Exception {
        int n = 0;
        for (JSONObject c : list) {
            n += intention == null ? (c.optBoolean("connected") ? 1 : 0) : (intention.equals(c.optString("intention")) ? 1 : 0);
        }
        return n;
    }

    private boolean valid(JSONObject call) throws Exception {
        return call.optBoolean("connected") && call.optLong("durationSeconds") >= seed.getInt("minimumDurationSeconds")
                && call.optBoolean("finished") && !"REJECTED".equals(call.optString("reviewStatus"));
    }

    private int validCount(List<JSONObject> list) throws Exception {
        int n = 0;
        for (JSONObject c : list) {
            n += valid(c) ? 1 : 0;
        }
        return n;
    }

    /** Growth: one point a valid call, two more for an interested customer. */
    private double growth(List<JSONObject> list) throws Exception {
        double points = 0;
        for (JSONObject c : list) {
            points += valid(c) ? 1 + ("INTERESTED".equals(c.optString("intention")) ? 2 : 0) : 0;
        }
        return points;
    }

    private JSONObject level(double growth, boolean next) throws Exception {
        JSONArray levels = seed.getJSONArray("levels");
        int at = 0;
        for (int i = 0; i < levels.length(); i++) {
            if (growth >= levels.getJSONObject(i).getInt("requiredGrowthPoints")) {
                at = i;
            }
        }
        return next ? levels.optJSONObject(at + 1) : levels.getJSONObject(at);
    }

    private int income(JSONObject call) throws Exception {
        return valid(call) ? level(growth(callsOf(call.getString("agentId"), call.getString("taskId"), 0)), false).getInt("unitPriceCents") : 0;
    }

    private static double rate(int part, int whole) throws Exception {
        return whole == 0 ? 0 : Math.round(part * 1000.0 / whole) / 10.0;
    }

    private JSONObject performance(JSONObject a, JSONObject task) throws Exception {
        String id = a.getString("id");
        List<JSONObject> list = callsOf(id, task == null ? null : task.getString("id"), 0);
        int pendingReview = 0;
        for (JSONObject c : callsOf(id, null, 0)) {
            pendingReview += "PENDING".equals(c.optString("reviewStatus")) ? income(c) : 0;
        }
        int connected = count(list, null);
        int interested = count(list, "INTERESTED");
        double growth = growth(list);
        JSONArray taskGrowth = new JSONArray();
        for (JSONObject t : tasks) {
            List<JSONObject> of = callsOf(id, t.getString("id"), 0);
            if (!of.isEmpty()) {
                taskGrowth.put(json("taskId", t.get("id"), "taskName", t.get("name"), "growthPoints", growth(of), "level", level(growth(of), false)));
            }
        }
        int[] money = money(a);
        return json("calls", validCount(list), "interested", interested, "intentionRate", rate(interested, connected), "dialed", list.size(),
                "connected", connected, "connectRate", rate(connected, list.size()), "growthPoints", growth,
                "level", level(growth, false), "nextLevel", level(growth, true), "balanceCents", money[0],
                "lifetimeEarningsCents", a.getInt("lifetimeEarningsCents"), "minimumDurationSeconds", seed.getInt("minimumDurationSeconds"),
                "frozenCents", money[1], "pendingReviewCents", pendingReview, "hasPaymentQr", files.containsKey(id + "/qr"),
                "levels", seed.getJSONArray("levels"), "taskGrowth", taskGrowth);
    }

    /** Balance (seed balance less withdrawals since) and frozen (withdrawals under review). */
    private int[] money(JSONObject a) throws Exception {
        int balance = a.getInt("balanceCents");
        int frozen = 0;
        for (JSONObject w : withdrawals) {
            if (w.getString("agentId").equals(a.getString("id")) && !w.optBoolean("seeded") && !"REJECTED".equals(w.getString("status"))) {
                balance -= w.getInt("amountCents");
                frozen += "PENDING".equals(w.getString("status")) ? w.getInt("amountCents") : 0;
            }
        }
        return new int[] {balance, frozen};
    }

    private JSONObject rates(JSONObject me) throws Exception {
        String id = me.getString("id");
        long today = startOf(LocalDate.now());
        JSONArray items = new JSONArray();
        for (JSONObject t : tasks) {
            if (!has(t.getJSONArray("assignedGroups"), me.getString("groupName"))) {
                continue;
            }
            String taskId = t.getString("id");
            JSONObject item = json("taskId", taskId, "taskName", t.get("name"), "computedAt", iso(System.currentTimeMillis()));
            putRates(item, "", callsOf(id, taskId, 0));
            List<JSONObject> all = callsOf(null, taskId, 0);
            item.put("averageIntentionRate", rate(count(all, "INTERESTED"), count(all, null))).put("averageConnectRate", rate(count(all, null), all.size()));
            List<JSONObject> mineToday = callsOf(id, taskId, today);
            List<JSONObject> allToday = callsOf(null, taskId, today);
            List<JSONObject> mineYesterday = between(callsOf(id, taskId, today - DAY), today);
            List<JSONObject> allYesterday = between(callsOf(null, taskId, today - DAY), today);
            putRates(item, "today", mineToday);
            putRates(item, "yesterday", mineYesterday);
            putRates(item, "todayOthers", without(allToday, mineToday));
            putRates(item, "yesterdayDay", mineYesterday);
            putRates(item, "yesterdayOthers", without(allYesterday, mineYesterday));
            items.put(item);
        }
        long month = startOf(LocalDate.now().withDayOfMonth(1));
        long monthIncome = 0;
        long lifetimeIncome = me.getInt("lifetimeEarningsCents");
        for (JSONObject c : callsOf(id, null, 0)) {
            int cents = income(c);
            monthIncome += c.getLong("at") >= month ? cents : 0;
            lifetimeIncome += c.optBoolean("seeded") ? 0 : cents;
        }
        return json("computedAt", iso(System.currentTimeMillis()), "items", items, "monthIncomeCents", monthIncome,
                "lifetimeIncomeCents", lifetimeIncome);
    }

    /**
     * Puts prefix+IntentionRate and prefix+ConnectRate. A day's rate is null when there is nothing
     * to count (no calls, or no connected call for the intention rate); the agent's own yesterday
     * rates are left out then.
     */
    private static void putRates(JSONObject item, String prefix, List<JSONObject> list) throws Exception {
        int connected = count(list, null);
        if (prefix.isEmpty()) {
            item.put("intentionRate", rate(count(list, "INTERESTED"), connected)).put("connectRate", rate(connected, list.size()));
        } else if (!list.isEmpty() || !prefix.equals("yesterday")) {
            item.put(prefix + "IntentionRate", connected == 0 ? JSONObject.NULL : rate(count(list, "INTERESTED"), connected));
            item.put(prefix + "ConnectRate", list.isEmpty() ? JSONObject.NULL : rate(connected, list.size()));
        }
    }

    private static List<JSONObject> between(List<JSONObject> list, long before) throws Exception {
        list.removeIf(c -> c.optLong("at") >= before);
        return list;
    }

    private static List<JSONObject> without(List<JSONObject> list, List<JSONObject> mine) throws Exception {
        List<JSONObject> out = new ArrayList<>(list);
        out.removeAll(mine);
        return out;
    }

    /** Period 1 = today, 2 = last 7 days, 3 = last 30 days. */
    private JSONObject leaderboard(JSONObject me, int period) throws Exception {
        long since = startOf(LocalDate.now().minusDays(period == 2 ? 6 : period == 3 ? 29 : 0));
        List<JSONObject> callRows = new ArrayList<>();
        List<JSONObject> intentionRows = new ArrayList<>();
        List<JSONObject> incomeRows = new ArrayList<>();
        for (JSONObject a : agents) {
            List<JSONObject> list = callsOf(a.getString("id"), null, since);
            boolean mine = a == me;
            long cents = 0;
            int normal = 0;
            for (JSONObject c : list) {
                cents += income(c);
                normal += "NORMAL".equals(c.optString("callStatus")) ? 1 : 0;
            }
            callRows.add(json("name", a.get("name"), "mine", mine, "count", normal, "key", (double) normal));
            int connected = count(list, null);
            if (connected > 0) {
                double r = rate(count(list, "INTERESTED"), connected);
                intentionRows.add(json("name", a.get("name"), "mine", mine, "rate", r, "intentions", count(list, "INTERESTED"), "connected", connected, "key", r));
            }
            incomeRows.add(json("name", a.get("name"), "mine", mine, "cents", cents, "key", (double) cents));
        }
        return json("calls", ranked(callRows), "intention", ranked(intentionRows), "income", ranked(incomeRows));
    }

    private static JSONArray ranked(List<JSONObject> rows) throws Exception {
        rows.sort(Comparator.comparingDouble((JSONObject r) -> r.optDouble("key")).reversed());
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.get(i);
            row.remove("key");
            out.put(row.put("rank", i + 1));
        }
        return out;
    }

    // ---- intent customers ----

    private JSONObject myCall(String agentId, String callId) throws Exception {
        for (JSONObject c : calls) {
            if (c.getString("id").equals(callId) && c.getString("agentId").equals(agentId)) {
                return c;
            }
        }
        throw new Fail(404, "通话记录不存在");
    }

    private JSONObject intentCustomers(JSONObject me) throws Exception {
        List<JSONObject> list = callsOf(me.getString("id"), null, 0);
        list.removeIf(c -> !c.optBoolean("finished") || !("INTERESTED".equals(c.optString("intention")) || "MEDIUM".equals(c.optString("intention"))));
        list.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("at")).reversed());
        JSONArray items = new JSONArray();
        for (JSONObject c : list) {
            JSONObject customer = customer(taskOf(c), c.getString("customerId"));
            JSONArray tagNames = new JSONArray();
            for (JSONObject t : tasks) {
                for (JSONObject tag : list(t.getJSONArray("callTags"))) {
                    if (has(c.optJSONArray("tagIds"), tag.getString("id"))) {
                        tagNames.put(tag.get("name"));
                    }
                }
            }
            JSONArray follows = c.getJSONArray("follows");
            JSONObject last = follows.length() == 0 ? new JSONObject() : follows.getJSONObject(follows.length() - 1);
            long wait = Math.max(0, c.optLong("urgeUntil") - System.currentTimeMillis());
            items.put(json("callRecordId", c.get("id"), "customerId", c.get("customerId"), "taskId", c.get("taskId"),
                    "taskName", taskOf(c).get("name"), "customerName", customer.get("name"), "phone", customer.get("phone"),
                    "completedAt", iso(c.getLong("at")), "intention", c.get("intention"),
                    "intentionLabel", "INTERESTED".equals(c.get("intention")) ? "有意向" : "中等意向", "note", c.optString("note"),
                    "tagNames", tagNames, "hasRecording", c.optBoolean("recording"), "followed", follows.length() > 0,
                    "staffName", last.optString("staffName"), "lastFollowAt", last.optString("createdAt"),
                    "lastFollowText", last.optString("status"), "followSuccess", last.optBoolean("followSuccess"),
                    "retryAfterSeconds", (wait + 999) / 1000, "entries", follows));
        }
        return json("items", items);
    }

    private JSONObject intentAction(JSONObject me, JSONObject call, String action, JSONObject in) throws Exception {
        if (action.equals("remarks")) {
            String note = in.optString("note").trim();
            if (note.isEmpty()) {
                throw new Fail(400, "请填写备注");
            }
            call.put("note", call.optString("note").isEmpty() ? note : call.getString("note") + "\n" + note);
            return null;
        }
        long now = System.currentTimeMillis();
        if (call.optLong("urgeUntil") > now) {
            throw new Fail(429, "催办太频繁，请 " + ((call.getLong("urgeUntil") - now + 999) / 1000) + " 秒后再试");
        }
        int cooldown = seed.getInt("urgeCooldownSeconds");
        call.put("urgeUntil", now + cooldown * 1000L);
        return json("retryAfterSeconds", cooldown);
    }

    /** An uploaded recording; a seeded call's recording is a generated one-second tone. */
    private byte[] recording(JSONObject call) throws Exception {
        byte[] data = files.get("rec/" + call.getString("id"));
        if (data == null && call.optBoolean("recording") && call.optBoolean("seeded")) {
            short[] pcm = new short[8000];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            }
            data = wav(pcm, 8000);
        }
        if (data == null) {
            throw new Fail(404, "暂无录音");
        }
        return data;
    }

    static byte[] wav(short[] pcm, int rate) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + pcm.length * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length * 2);
        for (short s : pcm) {
            b.putShort(s);
        }
        return b.array();
    }

    // ---- wallet, bonus, referral ----

    private JSONObject wallet(JSONObject me, int offset) throws Exception {
        String id = me.getString("id");
        List<JSONObject> list = callsOf(id, null, 0);
        list.removeIf(c -> !c.optBoolean("finished"));
        list.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("at")).reversed());
        JSONArray page = new JSONArray();
        for (JSONObject c : list.subList(Math.min(offset, list.size()), Math.min(offset + PAGE, list.size()))) {
            JSONObject customer = customer(taskOf(c), c.getString("customerId"));
            List<JSONObject> upTo = callsOf(id, c.getString("taskId"), 0);
            page.put(json("id", c.get("id"), "completedAt", iso(c.getLong("at")), "durationSeconds", c.optInt("durationSeconds"),
                    "intention", c.opt("intention"), "customerName", customer.get("name"), "validCall", valid(c),
                    "levelLabel", level(growth(upTo), false).get("label"), "incomeCents", income(c),
                    "growthPoints", growth(List.of(c)), "reviewStatus", c.optString("reviewStatus"), "reviewNote", c.optString("reviewNote"),
                    "incentiveBonusCents", 0));
        }
        JSONObject wallet = seed.getJSONObject("wallet");
        JSONArray plans = new JSONArray();
        for (JSONObject plan : list(wallet.getJSONArray("incentivePlans"))) {
            if (has(plan.getJSONArray("groupNames"), me.getString("groupName"))) {
                long since = startOf(LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() - 1));
                boolean earned = validCount(callsOf(id, null, since)) >= plan.getInt("targetValidCalls");
                plans.put(new JSONObject(plan.toString()).put("earnedCents", earned ? plan.getInt("bonusCents") : 0).put("pendingCents", 0));
            }
        }
        return json("performance", performance(me, null), "calls", page, "withdrawals", mine(withdrawals, id), "hasMoreCalls", offset + PAGE < list.size(),
                "incentivePlans", plans, "minWithdrawalCents", wallet.getInt("minWithdrawalCents"), "adjustments", mine(adjustments, id));
    }

    private static JSONArray mine(List<JSONObject> list, String agentId) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getString("agentId").equals(agentId)) {
                out.put(list.get(i));
            }
        }
        return out;
    }

    /** Whole yuan, a multiple of 10, at least the minimum, within the balance, to an uploaded QR code. */
    private JSONObject withdraw(JSONObject me, JSONObject in) throws Exception {
        int yuan = in.optInt("amountYuan");
        int min = seed.getJSONObject("wallet").getInt("minWithdrawalCents");
        String id = me.getString("id");
        if (!files.containsKey(id + "/qr")) {
            throw new Fail(400, "请先上传收款码");
        }
        if (yuan <= 0 || yuan % 10 != 0) {
            throw new Fail(400, "提现金额须为 10 元的整数倍");
        }
        if (yuan * 100 < min) {
            throw new Fail(400, "单次提现不少于 " + min / 100 + " 元");
        }
        if (yuan * 100 > money(me)[0]) {
            throw new Fail(400, "可提现余额不足");
        }
        for (JSONObject w : withdrawals) {
            if (w.getString("agentId").equals(id) && "PENDING".equals(w.getString("status"))) {
                throw new Fail(409, "已有提现申请在审核中");
            }
        }
        withdrawals.add(json("id", "w" + (++idSeq), "agentId", id, "amountCents", yuan * 100, "status", "PENDING",
                "requestedAt", iso(System.currentTimeMillis()), "reviewedAt", null, "reviewNote", ""));
        return wallet(me, 0);
    }

    /** Daily programs: progress is today's valid calls or interested customers. */
    private JSONObject bonus(JSONObject me) throws Exception {
        long today = startOf(LocalDate.now());
        List<JSONObject> list = callsOf(me.getString("id"), null, today);
        int validCalls = validCount(list);
        JSONArray programs = new JSONArray();
        int awarded = 0;
        for (JSONObject program : list(seed.getJSONArray("bonusPrograms"))) {
            int progress = program.getString("kind").equals("DAILY_CALLS") ? validCalls : count(list, "INTERESTED");
            JSONArray tiers = new JSONArray();
            for (JSONObject tier : list(program.getJSONArray("tiers"))) {
                boolean reached = program.optBoolean("enabled") && progress >= tier.getInt("target");
                awarded += reached ? tier.getInt("bonusCents") : 0;
                tiers.put(json("target", tier.get("target"), "bonusCents", tier.get("bonusCents"), "reached", reached, "paid", reached));
            }
            programs.put(json("kind", program.get("kind"), "title", program.get("title"), "enabled", program.get("enabled"),
                    "progress", progress, "progressLabel", "今日 " + progress + " " + program.getString("unit"), "tiers", tiers));
        }
        return json("programs", programs, "awardedCentsToday", awarded, "lifetimeAwardedCents", me.getInt("lifetimeBonusCents") + awarded);
    }

    private int referralRewards(JSONObject a) throws Exception {
        int total = 0;
        for (JSONObject other : agents) {
            total += referralReward(a, other);
        }
        return total;
    }

    private int referralReward(JSONObject a, JSONObject other) throws Exception {
        if (!a.getString("referralCode").equals(other.optString("referrerCode"))) {
            return 0;
        }
        int validCalls = validCount(callsOf(other.getString("id"), null, 0));
        int reward = 0;
        for (JSONObject rule : list(seed.getJSONArray("referralRules"))) {
            int n = rule.getInt("callCount");
            reward += rule.getString("kind").equals("EVERY") ? validCalls / n * rule.getInt("amountCents") : validCalls >= n ? rule.getInt("amountCents") : 0;
        }
        return reward;
    }

    private JSONObject referral(JSONObject me) throws Exception {
        JSONArray referrals = new JSONArray();
        for (JSONObject other : agents) {
            if (me.getString("referralCode").equals(other.optString("referrerCode"))) {
                referrals.put(json("name", other.get("name"), "jobNumber", other.get("jobNumber"), "rewardCents", referralReward(me, other)));
            }
        }
        return json("referralCode", me.get("referralCode"), "shareText", "注册坐席账号时填写我的推荐码 " + me.get("referralCode") + "，一起做外呼任务。",
                "rules", seed.getJSONArray("referralRules"), "referrals", referrals);
    }

    // ---- uploads, script drill ----

    private Object upload(String key, byte[] body, int limit) throws Exception {
        if (body.length == 0) {
            throw new Fail(400, "文件为空");
        }
        if (body.length > limit) {
            throw new Fail(413, "文件不能超过 " + limit / 1024 + "KB");
        }
        files.put(key, body);
        return null;
    }

    private byte[] file(String key) throws Exception {
        byte[] data = files.get(key);
        if (data == null) {
            throw new Fail(404, "文件不存在");
        }
        return data;
    }

    private JSONObject drill(String agentId) throws Exception {
        JSONObject drill = new JSONObject(seed.getJSONObject("scriptDrill").toString());
        for (JSONObject script : list(drill.getJSONArray("scripts"))) {
            script.putOpt("attempt", attempts.get(agentId + "/" + script.getString("id")));
        }
        return drill;
    }

    /**
     * Scores a read-aloud WAV (16-bit PCM): FAILED when shorter than a second or silent; else
     * 60 points for the duration against the script's reading time (0.22 s a character) and 40
     * for the share of 20 ms frames with voice in them.
     */
    private JSONObject score(String agentId, String scriptId, byte[] wav) throws Exception {
        JSONObject script = null;
        for (JSONObject s : list(seed.getJSONObject("scriptDrill").getJSONArray("scripts"))) {
            script = s.getString("id").equals(scriptId) ? s : script;
        }
        if (script == null) {
            throw new Fail(404, "话术不存在");
        }
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 44 || !new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") || !new String(wav, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            throw new Fail(400, "录音格式无效");
        }
        int rate = 0;
        int channels = 1;
        int pos = 12;
        int dataStart = -1;
        int dataLength = 0;
        while (pos + 8 <= wav.length) {
            String chunk = new String(wav, pos, 4, StandardCharsets.US_ASCII);
            int size = b.getInt(pos + 4);
            if (chunk.equals("fmt ")) {
                channels = b.getShort(pos + 10);
                rate = b.getInt(pos + 12);
                if (b.getShort(pos + 22) != 16) {
                    throw new Fail(400, "录音须为 16 位 PCM");
                }
            } else if (chunk.equals("data")) {
                dataStart = pos + 8;
                dataLength = Math.min(size, wav.length - dataStart);
                break;
            }
            pos += 8 + size + (size & 1);
        }
        if (rate <= 0 || dataStart < 0) {
            throw new Fail(400, "录音格式无效");
        }
        int samples = dataLength / 2 / channels;
        double seconds = samples / (double) rate;
        int frame = Math.max(1, rate / 50);
        int frames = 0;
        int voiced = 0;
        for (int start = 0; start + frame <= samples; start += frame) {
            double energy = 0;
            for (int i = start; i < start + frame; i++) {
                double s = b.getShort(dataStart + i * 2 * channels);
                energy += s * s;
            }
            frames++;
            voiced += Math.sqrt(energy / frame) > 500 ? 1 : 0;
        }
        double voicedShare = frames == 0 ? 0 : voiced / (double) frames;
        JSONObject attempt;
        if (seconds < 1) {
            attempt = json("status", "FAILED", "passed", false, "score", 0, "transcript", "", "error", "录音太短，请完整朗读");
        } else if (voicedShare < 0.05) {
            attempt = json("status", "FAILED", "passed", false, "score", 0, "transcript", "", "error", "没有检测到声音，请靠近麦克风重录");
        } else {
            double expected = script.getString("text").length() * 0.22;
            int score = (int) Math.round(60 * Math.min(1, seconds / expected) + 40 * voicedShare);
            attempt = json("status", "SCORED", "passed", score >= seed.getJSONObject("scriptDrill").getInt("passScore"), "score", score,
                    "transcript", "", "error", "");
        }
        attempts.put(agentId + "/" + scriptId, attempt);
        return attempt;
    }

    // ---- helpers ----

    private JSONObject agentBy(String key, String value) throws Exception {
        for (JSONObject a : agents) {
            if (a.optString(key).equals(value)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject taskOf(JSONObject call) throws Exception {
        for (JSONObject t : tasks) {
            if (t.getString("id").equals(call.getString("taskId"))) {
                return t;
            }
        }
        throw new Fail(404, "任务不存在");
    }

    private static long startOf(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String iso(long millis) throws Exception {
        return Instant.ofEpochMilli(millis).toString();
    }

    private static boolean has(JSONArray array, String value) throws Exception {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.optJSONObject(i));
        }
        return out;
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            try {
                json.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        return json;
    }
}
