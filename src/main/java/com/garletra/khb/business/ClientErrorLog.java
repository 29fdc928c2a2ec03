/*
 * Collects error reports from three sources (uncaught Java throwables, native crash text files,
 * and Android's historical process-exit records) and stores each one as a JSON file in the app's
 * client-logs directory through writeLog. writeLog prunes old files and masks long numbers in the
 * stack text before saving. uploadLogs first converts pending native crash files into JSON logs,
 * then posts up to eight of the oldest logs in one request and deletes them. reportProcessExits
 * keeps a timestamp watermark in shared preferences so that exits already seen are skipped on
 * later calls. At startup, init installs the Java crash handler, points the native handler at its
 * directory and queues an upload worker on the single-thread executor.
 */
package com.garletra.khb.business;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import app.api.ModelMapper;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;

import com.garletra.khb.SipApplication;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.api.ApiClient;
import app.api.CrashLogHandler;
import app.dispatch.UploadWorker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.io.CloseableKt;
import kotlin.text.CharsKt;
import kotlin.ranges.RangesKt;

import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.text.MatchResult;

/**
 * Captures crashes, native crashes and process exits, persists them to JSON files
 * and uploads them to the backend.
 */
public final class ClientErrorLog {

    /**
     * Cap on the files kept in client-logs. writeLog deletes the oldest files down to 19 before
     * writing, so at most 20 remain. With 25 files present, excess is 25 - 19 = 6, six are
     * deleted, and the new file makes 20. Every file in the directory counts, not only .json
     * files.
     */
    private static final int MAX_FILES = 20;

    /**
     * Largest number of log files that uploadLogs sends in one request. Older files go first, and
     * the rest wait for a later call.
     */
    private static final int MAX_LOG_UPLOAD_BATCH_SIZE = 8;

    /**
     * Character limit applied to the message field, both in writeLog and when native or exit
     * messages are built.
     */
    private static final int MAX_MESSAGE_LENGTH = 2000;

    /**
     * Size of the char buffer used for an exit trace. Characters beyond this many are never read.
     */
    private static final int MAX_TRACE_CHECK_LENGTH = 2_000_000;

    /**
     * Character limit for stack text from throwables and native crash files. Process-exit traces
     * are not cut to this length.
     */
    private static final int MAX_STACK_LENGTH = 48_000;

    /**
     * Fixed-size list from Arrays.asList, so elements cannot be added or removed, though they can
     * be replaced.
     */
    public static final List<String> traceNoiseMarkers =
            Arrays.asList("----- pid", "Cmd line", "Build fingerprint", "ABI");

    /**
     * Substrings that mark an ANR thread block as belonging to the app. A non-main block is kept
     * if it contains any one of them.
     */
    public static final List<String> appFrameMarkers =
            Arrays.asList("libkhb_", "com.garletra.khb.");

    /**
     * Matches runs of seven or more digits that are not next to a hex digit, and not preceded by x
     * or X. In "id=123456789;" it matches 123456789. It skips "0x12345678" because the lookbehind
     * sees x, and it skips "abc1234567" because c is a hex digit.
     */
    public static final Regex longNumberRegex = new Regex("(?<![0-9A-Fa-fxX])\\d{7,}(?![0-9A-Fa-f])");

    /**
     * Bound to the khb_crash library loaded in init. Calling it before that library loads throws
     * UnsatisfiedLinkError.
     */
    private final native void nativeSetCrashDirectory(String dir);

    /**
     * Single shared instance; the private constructor prevents any other.
     */
    public static final ClientErrorLog INSTANCE = new ClientErrorLog();

    /**
     * Runs submitted tasks one at a time in submission order on one background thread.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set in init; volatile so a value written on the calling thread is visible to other threads
     * that read it.
     */
    public static volatile Context appContext;

    private ClientErrorLog() {
    }

    /**
     * Call once at startup with the application. The Java handler is installed before the native
     * library is loaded, so Java crash capture does not depend on that library loading.
     */
    public final void init(SipApplication application) {
        Context context = application.getApplicationContext();
        appContext = context;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The new handler receives the previous default handler, so any handler already installed
        // stays reachable from it.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashLogHandler(previous, context));
        // Native crash handler writes its reports into native-crashes
        try {
            // Catching Throwable also covers UnsatisfiedLinkError when the library is absent; in
            // that case the native directory is never registered.
            System.loadLibrary("khb_crash");
            File nativeDir = new File(context.getFilesDir(), "native-crashes");
            nativeDir.mkdirs();
            nativeSetCrashDirectory(nativeDir.getAbsolutePath());
        } catch (Throwable ignored) {
            // best-effort
        }
        // The worker is queued on the single-thread executor, so it never runs alongside other
        // tasks on that executor.
        executor.execute(new UploadWorker(context, 3));
    }

    /**
     * Persists one report as a JSON file. The steps run in order: prune old files, build the JSON,
     * mask the stack, then write and sync. Any IO or JSON failure propagates to the caller.
     */
    public static void writeLog(
            Context context,
            String level,
            String exceptionClass,
            String message,
            String stack,
            String clientAt) throws IOException, JSONException {
        // mkdirs is a no-op when the directory exists. If listFiles returns null, pruning is
        // skipped.
        File logDir = new File(context.getFilesDir(), "client-logs");
        logDir.mkdirs();
        File[] existing = logDir.listFiles();
        if (existing != null) {
            File[] sorted = Arrays.copyOf(existing, existing.length);
            if (sorted.length > 1) {
                Arrays.sort(sorted, Comparator.comparingLong(File::lastModified));
            }
            List<File> oldestFirst = ArraysKt.asList(sorted);
            // A negative excess means there is room already, so take(0) deletes nothing. Sorting
            // by lastModified puts the oldest files at the front.
            int excess = oldestFirst.size() - (MAX_FILES - 1);
            List<File> staleFiles = CollectionsKt.take(oldestFirst, excess < 0 ? 0 : excess);
            for (File stale : staleFiles) {
                //noinspection ResultOfMethodCallIgnored
                stale.delete();
            }
        }
        // ANDROID_ID may be null, in which case an empty string is stored. The Build fields get
        // the same null-to-empty treatment below.
        String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // StringsKt.take returns the whole message when it is shorter than the limit.
        JSONObject report = new JSONObject()
                .put("level", level)
                .put("versionName", "1.0.98")
                .put("versionCode", 99)
                .put("manufacturer", Build.MANUFACTURER != null ? Build.MANUFACTURER : "")
                .put("model", Build.MODEL != null ? Build.MODEL : "")
                .put("osVersion", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "")
                .put("deviceId", androidId != null ? androidId : "")
                .put("exceptionClass", exceptionClass)
                .put("message", StringsKt.take(message, MAX_MESSAGE_LENGTH));
        // Mask long numbers, keeping zero-padded 8 or 16 digit values
        Matcher match = longNumberRegex.toPattern().matcher(stack);
        String maskedStack;
        // Rebuilds the stack piece by piece: text between matches is copied unchanged, and each
        // match is either kept or replaced.
        if (match.find()) {
            int length = stack.length();
            StringBuilder builder = new StringBuilder(length);
            int position = 0;
            do {
                // until(start, end).getFirst() is simply match.start(), so this copies the text
                // from the previous position up to the match.
                builder.append(stack, position, RangesKt.until(match.start(), match.end()).getFirst());
                String value = match.group();
                // Only a value that starts with "00" and is exactly 8 or 16 digits long survives.
                // "00123456" is kept, while "123456789" and "0012345" (7 digits) become
                // "[number]".
                if (!StringsKt.startsWith(value, "00", false) || value.length() != 8 && value.length() != 16) {
                    value = "[number]";
                }
                builder.append(value);
                // getLast() is end - 1, so position moves to just past the match.
                position = RangesKt.until(match.start(), match.end()).getLast() + 1;
                // Steps one character past an empty match so the search cannot loop forever. A new
                // matcher searches from that index.
                int next = match.end() + (match.end() == match.start() ? 1 : 0);
                if (next <= stack.length()) {
                    Matcher nextMatcher = match.pattern().matcher(stack);
                    match = !nextMatcher.find(next) ? null : nextMatcher;
                } else {
                    match = null;
                }
            } while (position < length && match != null);
            // Copies whatever follows the last match. If the last match reached the end of the
            // stack, nothing is left to copy.
            if (position < length) {
                builder.append(stack, position, length);
            }
            maskedStack = builder.toString();
        } else {
            maskedStack = stack.toString();
        }
        report.put("stack", maskedStack)
                .put("clientAt", clientAt);
        // The file name is the current time in milliseconds plus the hash of the class name read
        // as an unsigned 32-bit value. For example, a hash of -1 becomes 4294967295.
        File file = new File(logDir, System.currentTimeMillis() + "-"
                + (exceptionClass.hashCode() & 0xFFFFFFFFL) + ".json");
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] dataBytes = report.toString().getBytes(Charsets.UTF_8);
            out.write(dataBytes);
            // sync forces the bytes to the storage device before the method returns, which matters
            // when this runs just before the process dies.
            out.getFD().sync();
        } catch (Throwable th) {
            // closeFinally closes the stream and attaches any close failure to th as suppressed,
            // then the original throwable is rethrown.
            try {
                throw th;
            } catch (Throwable th2) {
                CloseableKt.closeFinally(out, th);
                throw th2;
            }
        }
        // Close runs only on the success path; on failure the original throwable is rethrown after
        // the stream is passed to closeFinally.
        out.close();
    }

    /**
     * Records a throwable at level "crash". The message falls back to "" when null, and clientAt
     * is the current instant in ISO-8601 UTC form.
     */
    public static void reportThrowable(Context context, Throwable throwable)
            throws IOException, JSONException {
        java.io.StringWriter sw = new java.io.StringWriter();
        // printStackTrace writes the full trace including causes. It is cut to MAX_STACK_LENGTH
        // before writeLog, which then masks numbers.
        throwable.printStackTrace(new java.io.PrintWriter(sw));
        String throwableMessage = throwable.getMessage();
        writeLog(
                context,
                "crash",
                throwable.getClass().getName(),
                throwableMessage == null ? "" : throwableMessage,
                StringsKt.take(sw.toString(), MAX_STACK_LENGTH),
                Instant.now().toString());
    }

    /**
     * Sends one batch of stored logs. Calling it repeatedly drains the directory oldest first,
     * eight files at a time.
     */
    public static void uploadLogs(Context context) throws IOException, JSONException {
        // Native crash files become JSON logs first, so they can join this same batch.
        reportNativeCrashes(context);
        File logDir = new File(context.getFilesDir(), "client-logs");
        File[] existing = logDir.listFiles();
        List<File> files;
        if (existing != null) {
            List<File> jsonFiles = new ArrayList<>();
            for (File file : existing) {
                if (FilesKt.getExtension(file).equals("json")) {
                    jsonFiles.add(file);
                }
            }
            // Only .json files are considered, and they are ordered oldest first by modification
            // time.
            files = CollectionsKt.sortedWith(jsonFiles,
                    Comparator.comparingLong(File::lastModified));
        } else {
            files = null;
        }
        if (files == null) {
            files = CollectionsKt.emptyList();
        }
        if (files.isEmpty()) {
            return;
        }
        JSONArray logs = new JSONArray();
        // With 11 files, the 8 oldest are sent now and 3 wait for the next call.
        List<File> batch = CollectionsKt.take(files, MAX_LOG_UPLOAD_BATCH_SIZE);
        for (File file : batch) {
            JSONObject entry;
            try {
                entry = new JSONObject(FilesKt.readText(file, Charsets.UTF_8));
            } catch (Throwable ignored) {
                entry = null;
            }
            // A file that cannot be read or parsed is deleted at once and left out of the request.
            if (entry == null) {
                //noinspection ResultOfMethodCallIgnored
                file.delete(); // corrupt file, drop
            } else {
                logs.put(entry);
            }
        }
        // If every file in the batch was unreadable, no request is made.
        if (logs.length() == 0) {
            return;
        }
        JSONObject body = new JSONObject().put("logs", logs);
        // If request throws, the deletion loop below is skipped and the batch stays on disk for a
        // later attempt.
        ApiClient.request(ApiClient.instance, "POST", "/api/client-logs", body, 0, 40);
        // Deletes the whole batch, including corrupt files already removed above, for which delete
        // simply returns false.
        for (File file : batch) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    /**
     * Turns each .txt report in native-crashes, oldest first, into a JSON log and then deletes the
     * text file.
     */
    public static void reportNativeCrashes(Context context) throws IOException, JSONException {
        File dir = new File(context.getFilesDir(), "native-crashes");
        File[] existing = dir.listFiles();
        Iterable<File> files;
        if (existing != null) {
            List<File> txtFiles = new ArrayList<>();
            for (File file : existing) {
                if (FilesKt.getExtension(file).equals("txt")) {
                    txtFiles.add(file);
                }
            }
            files = CollectionsKt.sortedWith(txtFiles,
                    Comparator.comparingLong(File::lastModified));
        } else {
            files = null;
        }
        if (files == null) {
            files = CollectionsKt.emptyList();
        }
        // If writeLog throws, the exception leaves this loop before the current file is deleted,
        // so that file and later ones are retried on the next call.
        for (File file : files) {
            String content;
            try {
                String rawContent = FilesKt.readText(file, Charsets.UTF_8);
                content = StringsKt.take(rawContent, MAX_STACK_LENGTH);
            } catch (Throwable ignored) {
                content = null;
            }
            // Unreadable or blank files skip writeLog but are still deleted below.
            if (content != null && !StringsKt.isBlank(content)) {
                // Only the first "signal=N" in the content is used. "signal=11" gives
                // NativeCrash.SIGSEGV; an unlisted number such as "signal=9", or no match at all,
                // gives NativeCrash.SIGNAL.
                MatchResult signalMatch =
                        new Regex("signal=(\\d+)").find(content, 0);
                String signal = signalMatch != null
                        ? signalMatch.getGroupValues().get(1)
                        : null;
                String level;
                if (signal != null) {
                    switch (signal) {
                        case "6":
                            level = "SIGABRT";
                            break;
                        case "11":
                            level = "SIGSEGV";
                            break;
                        case "4":
                            level = "SIGILL";
                            break;
                        case "7":
                            level = "SIGBUS";
                            break;
                        case "8":
                            level = "SIGFPE";
                            break;
                        default:
                            level = "SIGNAL";
                            break;
                    }
                } else {
                    level = "SIGNAL";
                }
                // Produces names such as "NativeCrash.SIGABRT".
                String exceptionClass = "NativeCrash.".concat(level);
                Sequence lines = StringsKt.lineSequence(content);
                Iterator<?> lineIterator = lines.iterator();
                // The content is non-blank at this point, so the sequence always has a first line
                // and this throw is not reached.
                if (!lineIterator.hasNext()) {
                    throw new NoSuchElementException("Sequence is empty.");
                }
                String headerLine = (String) lineIterator.next();
                String message = StringsKt.take(headerLine, MAX_MESSAGE_LENGTH);
                // The file's modification time stands in for the crash time, formatted as an
                // ISO-8601 UTC instant.
                String clientAt = Instant.ofEpochMilli(file.lastModified()).toString();
                writeLog(context, "crash", exceptionClass, message, content, clientAt);
            }
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    /**
     * Logs recent abnormal process exits that Android records for this package. It is available
     * from API 30 (R) and does nothing on older versions or when ActivityManager is unavailable.
     */
    public static void reportProcessExits(Context context)
            throws IOException, JSONException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        if (activityManager == null) return;

        // lastExitAt holds the newest exit timestamp seen so far and starts at 0. Exits at or
        // before it are skipped.
        SharedPreferences prefs = context.getSharedPreferences("client-logs", Context.MODE_PRIVATE);
        long lastReported = prefs.getLong("lastExitAt", 0);
        long newest = lastReported;
        long now = System.currentTimeMillis();

        // Passing pid 0 and max 0 asks the platform for all recorded exits of this package.
        for (ApplicationExitInfo info
                : activityManager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 0)) {
            // newest advances for every record, including ones skipped below as old or of an
            // unlisted reason, so those records are not examined again.
            if (info.getTimestamp() > newest) {
                newest = info.getTimestamp();
            }
            // Only report new exits, and ignore ones older than 7 days
            if (info.getTimestamp() <= lastReported) continue;
            // 7 days is 604,800,000 ms; anything older than that is dropped even if it was never
            // reported.
            if (now - info.getTimestamp() > 7L * 24 * 60 * 60 * 1000) continue;

            String level = null;
            // Reasons not listed here leave level null and are skipped.
            switch (info.getReason()) {
                case ApplicationExitInfo.REASON_CRASH:
                    level = "CRASH";
                    break;
                case ApplicationExitInfo.REASON_CRASH_NATIVE:
                    level = "CRASH_NATIVE";
                    break;
                case ApplicationExitInfo.REASON_ANR:
                    level = "ANR";
                    break;
                case ApplicationExitInfo.REASON_LOW_MEMORY:
                    level = "LOW_MEMORY";
                    break;
                // Only signal exits with status 4, 5, 6, 7, 8 or 11 are logged; for example,
                // status 9 is skipped.
                case ApplicationExitInfo.REASON_SIGNALED:
                    switch (info.getStatus()) {
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 11:
                            level = "SIGNALED";
                            break;
                    }
                    break;
            }
            if (level == null) continue;

            String exceptionClass = "ProcessExit." + level;
            String rawDescription = info.getDescription();
            String description = rawDescription != null
                    ? StringsKt.trim(rawDescription).toString()
                    : "";
            if (description == null) description = "";
            // The message joins the exit kind and the trimmed description with one space, leaving
            // out blank parts. Status 0 with description "Input dispatching timed out" gives
            // "status 0 Input dispatching timed out".
            String exitKind = info.getReason() == ApplicationExitInfo.REASON_SIGNALED
                    ? "signal " + info.getStatus()
                    : "status " + info.getStatus();
            List<String> descriptionParts = Arrays.asList(exitKind, description);
            List<String> nonBlankParts = new ArrayList<>();
            for (String part : descriptionParts) {
                if (!StringsKt.isBlank(part)) {
                    nonBlankParts.add(part);
                }
            }
            String message = StringsKt.take(
                    CollectionsKt.joinToString(nonBlankParts, " ", "", "", -1, "...", null), MAX_MESSAGE_LENGTH);

            String traceText = null;
            try {
                // A null stream means no trace is attached. Any failure while reading yields an
                // empty trace rather than an exception.
                InputStream traceStream = info.getTraceInputStream();
                if (traceStream != null) {
                    Charset charset = Charsets.UTF_8;
                    InputStreamReader inputReader =
                            new InputStreamReader(traceStream, charset);
                    BufferedReader reader = new BufferedReader(inputReader, 8192);
                    String text;
                    try {
                        // The buffer is allocated at the full limit for every trace that has a
                        // stream.
                        char[] buffer = new char[MAX_TRACE_CHECK_LENGTH];
                        // Reads until the buffer is full or the stream ends, since one read may
                        // return fewer chars than available; an empty stream yields an empty trace.
                        int length = 0;
                        int read;
                        while (length < buffer.length && (read = reader.read(buffer, length, buffer.length - length)) > 0) {
                            length += read;
                        }
                        text = new String(buffer, 0, length);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } catch (Throwable unused) {
                            CloseableKt.closeFinally(reader, th);
                            throw th;
                        }
                    }
                    reader.close();
                    traceText = text;
                }
            } catch (Throwable ignored) {
                traceText = null;
            }
            String trace = traceText;
            if (trace == null) {
                trace = "";
            }

            // ANR traces are cut down to a header plus selected threads. If "DALVIK THREADS" is
            // missing, the full trace is kept.
            if (info.getReason() == ApplicationExitInfo.REASON_ANR) {
                // The search is case-sensitive.
                int dalvikThreadsIndex = StringsKt.indexOf(trace, "DALVIK THREADS", 0, false);
                if (dalvikThreadsIndex >= 0) {
                    String headerText = trace.substring(0, dalvikThreadsIndex);
                    Sequence headerLines = StringsKt.lineSequence(headerText);
                    // Header lines for which the ModelMapper predicate returns true are dropped,
                    // and the remaining lines are rejoined with newlines.
                    Sequence keptHeaderLines = SequencesKt.filterNot(headerLines, new ModelMapper(9));
                    StringBuilder headerBuilder = new StringBuilder();
                    Iterator lineIterator = keptHeaderLines.iterator();
                    int lineCount = 0;
                    while (lineIterator.hasNext()) {
                        Object line = lineIterator.next();
                        if (++lineCount > 1) {
                            headerBuilder.append((CharSequence) "\n");
                        }
                        headerBuilder.append((CharSequence) line);
                    }
                    String header = headerBuilder.toString();
                    String candidateText = trace.substring(dalvikThreadsIndex);
                    // Drops the "DALVIK THREADS" line itself by keeping only the text after its
                    // first newline. With no newline, the whole text stays.
                    String normalizedCandidate = StringsKt.substringAfter(
                            candidateText, '\n', candidateText);
                    // Split threads by blank lines
                    Pattern separator = Pattern.compile("\n\\s*\n");
                    Matcher separatorMatcher = separator.matcher(normalizedCandidate);
                    List<String> splitResults;
                    // A separator is a newline, then a line holding only whitespace, then a
                    // newline. With no separator, the whole text is one entry.
                    if (!separatorMatcher.find()) {
                        splitResults = CollectionsKt.listOf(normalizedCandidate.toString());
                    } else {
                        List<String> parts = new ArrayList<>(10);
                        int start = 0;
                        do {
                            parts.add(normalizedCandidate.subSequence(start, separatorMatcher.start()).toString());
                            start = separatorMatcher.end();
                        } while (separatorMatcher.find());
                        parts.add(normalizedCandidate.subSequence(start, normalizedCandidate.length()).toString());
                        splitResults = parts;
                    }
                    List<String> threadEntries = new ArrayList<>(splitResults.size());
                    // Strips newlines at both ends of each entry. "\n\"main\"...\n" keeps the text
                    // between them, and an entry made only of newlines becomes "".
                    for (String element : splitResults) {
                        // Trim leading and trailing newlines
                        char[] trimChars = {'\n'};
                        int end = element.length() - 1;
                        int begin = 0;
                        boolean beginFound = false;
                        while (begin <= end) {
                            boolean isTrimChar = ArraysKt.contains(trimChars, element.charAt(!beginFound ? begin : end));
                            if (!beginFound) {
                                if (!isTrimChar) {
                                    beginFound = true;
                                    continue;
                                }
                                begin++;
                                continue;
                            }
                            if (!isTrimChar) {
                                break;
                            }
                            end--;
                        }
                        threadEntries.add(element.subSequence(begin, end + 1).toString());
                    }
                    List<String> threadBlocks = new ArrayList<>();
                    for (String thread : threadEntries) {
                        // Thread blocks start with a quoted thread name; other entries are
                        // discarded.
                        if (StringsKt.startsWith(thread, "\"", false)) {
                            threadBlocks.add(thread);
                        }
                    }
                    List<String> mainThreads = new ArrayList<>();
                    for (String block : threadBlocks) {
                        // Matches blocks whose name is exactly "main", such as a block starting
                        // with "\"main\" prio=5".
                        if (StringsKt.startsWith(block, "\"main\"", false)) {
                            mainThreads.add(block);
                        }
                    }
                    List<String> appThreads = new ArrayList<>();
                    outer:
                    for (String block : threadBlocks) {
                        // Main blocks are excluded here with the same test used to build mainThreads, so
                        // the two lists never overlap and omitted is never negative.
                        if (!StringsKt.startsWith(block, "\"main\"", false)) {
                            List<String> checkList = appFrameMarkers;
                            if (checkList != null && !checkList.isEmpty()) {
                                for (String marker : checkList) {
                                    if (StringsKt.contains(block, marker, false)) {
                                        appThreads.add(block);
                                        continue outer;
                                    }
                                }
                            }
                        }
                    }
                    // With 10 thread blocks, 1 main and 2 containing an app marker, this gives
                    // kept=3 and omitted=7.
                    int omitted = threadBlocks.size() - mainThreads.size() - appThreads.size();
                    StringBuilder traceBuilder = new StringBuilder(header);
                    traceBuilder.append('\n')
                            .append("threads kept=").append(mainThreads.size() + appThreads.size())
                            .append(" omitted=").append(omitted)
                            .append('\n');
                    // Main threads come before app threads, and each kept block is followed by a
                    // blank line.
                    List<String> keptThreads = CollectionsKt.plus(mainThreads, appThreads);
                    for (String thread : keptThreads) {
                        traceBuilder.append(thread).append("\n\n");
                    }
                    trace = traceBuilder.toString();
                }
            }

            int pid = info.getPid();
            long ts = info.getTimestamp();
            // checkRadix throws only for a radix outside 2 to 36, so 16 always passes.
            CharsKt.checkRadix(16);
            String timestampHex = Long.toString(ts, 16);
            // The timestamp is written in hex: 255 ms would appear as "ff".
            String stack = "pid=" + pid + " timestamp=" + timestampHex + "\n" + trace;
            String clientAt = Instant.ofEpochMilli(info.getTimestamp()).toString();
            writeLog(context, "crash", exceptionClass, message, stack, clientAt);
        }

        // The watermark is saved only after the loop finishes. If writeLog throws, the stored
        // value stays unchanged. commit writes synchronously.
        if (newest != lastReported) {
            prefs.edit().putLong("lastExitAt", newest).commit();
        }
    }

}
