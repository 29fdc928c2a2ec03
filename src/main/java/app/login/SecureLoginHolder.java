/*
 * Packs many unrelated callback roles into one object: each constructor stores a type code and a
 * payload in value, and most interface methods cast value to the kind they expect, so an instance
 * only works for the methods that match how it was built. The login part encrypts each credential
 * with an AES-GCM key kept in the Android keystore and stores Base64 of IV plus ciphertext in
 * private preferences, and decrypt splits that layout again. Other members forward to content-info
 * objects, menu presenters, a bottom sheet's insets, swipe dismissal, binder calls for report and
 * task requests, and an HTTP post of gzip-compressed JSON log batches.
 */
package app.login;

import android.animation.Animator;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.garletra.khb.LeaderboardActivity;
import com.garletra.khb.NoticesActivity;
import com.garletra.khb.R;
import com.garletra.khb.SipApplication;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import common.ReportData;

import sheet.SheetDialog;
import sheet.SheetInsetsCallback;

import app.ui.BaseActivity;

import menu.CascadingPopup;
import menu.MenuCallback;
import menu.MenuEntry;
import menu.MenuModel;
import menu.OpenSubMenuTask;
import menu.PresenterCallback;
import menu.ShownMenu;
import menu.SubMenuModel;

import widget.ActionPresenter;
import widget.MenuHoverListener;
import widget.MenuItemClickListener;
import widget.ToolbarItemListener;
import widget.ToolbarMenuCallback;

import view.ContentAccess;
import view.ContentBuilder;
import view.ContentInfoWrapper;
import androidx.core.view.OnApplyWindowInsetsListener;
import view.ViewSupport;
import androidx.core.view.WindowInsetsCompat;

import accessibility.AccessibilityCommand;
import accessibility.NodeInfo;
import accessibility.NodeProviderBridge;

import android.os.CancellationSignal;

import behavior.ViewAction;

import command.ActionHandler;

import handlers.ActivityMenuHandler;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import report.ReportClient;
import report.ReportService;

import remote.ParcelMarshal;
import remote.RemoteProxy;

import tasks.TaskApi;
import tasks.TaskCallback;
import tasks.TaskClient;
import tasks.TaskRequest;
import tasks.TaskService;

import completion.TaskSource;

import transport.SendResponse;
import transport.TransportBackend;

import logs.LogBatchRequest;
import logs.LogResponse;

import encoding.EncoderConfig;
import encoding.JsonObjectWriter;

import encoding.EncodeException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import app.support.ArrayBounds;
import app.logging.TransportLog;
import common.ThreePartHolder;
import menu.MenuHostHolder;
import remote.ServiceClient;
import signal.Cancellable;

public class SecureLoginHolder implements CancellationSignal.OnCancelListener, AccessibilityCommand, OnApplyWindowInsetsListener, ViewAction, MenuHoverListener, PresenterCallback, MenuCallback, ContentBuilder, ContentAccess, ActionHandler
{
    // Selects which of the implemented callbacks this instance serves.
    public final int type;
    /**
     * Payload whose runtime class depends on the constructor used; methods cast it without
     * checking, so calling a method meant for another role throws ClassCastException.
     */
    public Object value;

    /**
     * Leaves value null, which only suits methods that ignore the payload or check it for null,
     * such as notifyMenuChanged.
     */
    public SecureLoginHolder(int type) {
        this.type = type;
    }

    /**
     * General form. type picks the branch in dispatch, onCancel and toString: for example, type 1
     * makes onCancel end an Animator held in value, and type 15 makes dispatch send the ReportData
     * held in value.
     */
    public SecureLoginHolder(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Type 22 sends dispatch to its default branch, which passes the stored request to the task
     * service; the api argument is not kept.
     */
    public SecureLoginHolder(TaskApi api, TaskRequest request) {
        this.type = 22;
        this.value = request;
    }

    /**
     * saveCredentials only works on an instance built this way.
     */
    public SecureLoginHolder(SipApplication application) {
        // Opens the preferences file that saveCredentials writes; it holds only the encrypted
        // strings, while the key stays in the keystore.
        this.type = 24;
        this.value = application.getSharedPreferences("secure_login", Context.MODE_PRIVATE);
    }

    /**
     * Hands this instance to a new NodeProviderBridge; the lookups combine and findItem return
     * null, and onCommand returns false.
     */
    public SecureLoginHolder()
    {
        this.type = 23;
        this.value = new NodeProviderBridge(this);
    }

    /**
     * Type 21 wraps a finished ContentInfo, which getClip, getFlags, getSource, unwrap and
     * toString read.
     */
    public SecureLoginHolder(ContentInfo info) {
        this.type = 21;
        this.value = info;
    }

    /**
     * Type 20 starts a ContentInfo.Builder from the clip and source, and the setters and build
     * then act on it.
     */
    public SecureLoginHolder(ClipData data, int source) {
        this.type = 20;
        this.value = new ContentInfo.Builder(data, source);
    }

    /**
     * Encrypts each field separately, each with its own fresh IV, before anything is written; a
     * keystore or cipher failure propagates as one of the declared exceptions and leaves the
     * stored values unchanged.
     */
    public void saveCredentials(String username, String password) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");
        String encryptedUsername = encrypt(username);
        String encryptedPassword = encrypt(password);
        // commit writes synchronously and returns false when the write to disk fails, so a failed
        // save surfaces as an IllegalStateException instead of passing unnoticed; auto_login is
        // set to true only in the same write.
        if (((SharedPreferences) this.value).edit().putString("username", encryptedUsername).putString("password", encryptedPassword).putBoolean("auto_login", true).commit()) {
            return;
        }
        throw new IllegalStateException("保存登录信息失败");
    }

    // Result is Base64 of the IV followed by the ciphertext.
    public static String encrypt(String text) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // GCM without padding adds a 16-byte tag to the plaintext length. For example, a 5-byte
        // UTF-8 password gives 21 bytes, plus the 12-byte IV that is 33 bytes, which encodes to 44
        // Base64 characters.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, because the key requires randomized encryption:
        // the keystore picks a fresh IV and rejects a caller-supplied one. The same text gives
        // different output on every call.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
        // The IV can only be read after init has picked it, and its length is what decrypt relies
        // on when it splits the record.
        byte[] iv = cipher.getIV();
        Intrinsics.checkNotNullExpressionValue(iv, "getIV(...)");
        // Explicit UTF-8 so that new String(plain, UTF_8) in decrypt restores non-ASCII text
        // exactly.
        byte[] bytes = text.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] cipherText = cipher.doFinal(bytes);
        Intrinsics.checkNotNullExpressionValue(cipherText, "doFinal(...)");
        // copyOf allocates the full length with the IV at the front and zeros after it; arraycopy
        // then fills that tail with the ciphertext and tag.
        byte[] combined = Arrays.copyOf(iv, iv.length + cipherText.length);
        System.arraycopy(cipherText, 0, combined, iv.length, cipherText.length);
        Intrinsics.checkNotNull(combined);
        // With NO_WRAP the stored string has no line breaks. decrypt decodes with the
        // same flag.
        String encoded = Base64.encodeToString(combined, Base64.NO_WRAP);
        Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(...)");
        return encoded;
    }

    // The first 12 bytes of the decoded input are the GCM IV.
    public static String decrypt(String encrypted) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Input that is not valid Base64 makes decode throw IllegalArgumentException before the
        // keystore is touched.
        byte[] decoded = Base64.decode(encrypted, Base64.NO_WRAP);
        // A record of 12 bytes or less has no room for any ciphertext. A longer record still
        // shorter than IV plus tag passes here and is rejected later by doFinal.
        if (decoded.length <= 12) {
            throw new IllegalArgumentException("Invalid encrypted login");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // If the alias has disappeared, this creates a new key, and data encrypted under the old
        // key then fails authentication in doFinal.
        SecretKey key = getOrCreateKey();
        ArrayBounds.checkCopyRange(12, decoded.length);
        byte[] iv = Arrays.copyOfRange(decoded, 0, 12);
        Intrinsics.checkNotNullExpressionValue(iv, "copyOfRange(...)");
        // The 128-bit tag length must match the GCM default used by
        // encrypt.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
        int length = decoded.length;
        ArrayBounds.checkCopyRange(length, decoded.length);
        // Copies from index 12 to the end, so cipherText keeps the trailing tag; a 33-byte record
        // yields 21 bytes, and doFinal turns those into 5 plaintext bytes.
        byte[] cipherText = Arrays.copyOfRange(decoded, 12, length);
        Intrinsics.checkNotNullExpressionValue(cipherText, "copyOfRange(...)");
        // doFinal checks the tag before returning anything, so a changed byte in the IV or
        // ciphertext throws an exception instead of producing altered text.
        byte[] plain = cipher.doFinal(cipherText);
        Intrinsics.checkNotNullExpressionValue(plain, "doFinal(...)");
        return new String(plain, Charsets.UTF_8);
    }

    /**
     * Loads the keystore (null, because this provider needs no stream or password) and reuses the
     * AES key under the fixed alias; if there is none, it generates one. Callers get a handle
     * usable with Cipher, not raw key bytes.
     */
    public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey("khb_login_credentials_v1", null);
        // A missing entry, or one that is not a secret key, gives null and falls through to
        // generation.
        SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
        if (secretKey != null) {
            return secretKey;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Block mode and padding must match the
        // "AES/GCM/NoPadding" transformation, or cipher.init fails.
        keyGenerator.init(new KeyGenParameterSpec.Builder("khb_login_credentials_v1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).build());
        // Generating through the keystore provider stores the key under the alias, so later
        // lookups find it and reuse it.
        SecretKey generated = keyGenerator.generateKey();
        Intrinsics.checkNotNullExpressionValue(generated, "run(...)");
        return generated;
    }

    /**
     * No virtual node is offered for any id, and findItem below behaves the same way.
     */
    public NodeInfo combine(int id) {
        return null;
    }

    /**
     * Two binder calls chosen by type. Type 15 sends optional ReportData one-way and completes the
     * task here. Any other type sends the stored TaskRequest along with a TaskCallback built from
     * the task, and does not complete the task itself.
     */
    public void dispatch(Object client, Object completion) throws RemoteException {
        switch (this.type) {
            case 15: {
                ServiceClient serviceClient = (ReportClient) client;
                TaskSource source = (TaskSource) completion;
                RemoteProxy service = (ReportService) serviceClient.getService();
                ReportData data = (ReportData) this.value;
                Parcel parcel = Parcel.obtain();
                parcel.writeInterfaceToken(service.descriptor);
                int state = ParcelMarshal.state;
                // Presence marker: 0 means no payload follows, 1 means the output of writeToParcel
                // follows, so the receiving side reads this int first.
                if (data == null) {
                    parcel.writeInt(0);
                } else {
                    parcel.writeInt(1);
                    data.writeToParcel(parcel, 0);
                }
                try {
                    // One-way, so there is no reply parcel. The task completes as
                    // soon as the call is sent, not when the service has handled it.
                    service.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
                // Reached only if transact did not throw; a RemoteException propagates and leaves
                // the task without a result.
                source.task.setResult(null);
                return;
            }
            default: {
                ServiceClient serviceClient = (TaskClient) client;
                TaskSource source = (TaskSource) completion;
                TaskCallback callback = new TaskCallback(source);
                RemoteProxy service = (TaskService) serviceClient.getService();
                TaskRequest request = (TaskRequest) this.value;
                Parcel parcel = Parcel.obtain();
                parcel.writeInterfaceToken(service.descriptor);
                int state = ParcelMarshal.state;
                // Written in order as callback binder, presence flag 1, request, then a null
                // binder; Parcel data is read back by position, so changing this order breaks the
                // call.
                parcel.writeStrongBinder(callback);
                parcel.writeInt(1);
                request.writeToParcel(parcel, 0);
                parcel.writeStrongBinder(null);
                service.call(parcel, 2);
                return;
            }
        }
    }

    /**
     * Posts one log batch, where request.first is the URL, second the LogBatchRequest and third an
     * optional API key. The result carries the status, a redirect target for 301, 302 or 307, and
     * a wait before the next request, which stays 0 unless a 200 body supplies one.
     */
    public SendResponse send(ThreePartHolder request) throws IOException {
        TransportBackend backend = (TransportBackend) this.value;
        URL url = (URL) request.first;
        TransportLog.debug("CctTransportBackend", "Making request to: %s", url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Fixed 30-second connect timeout; the read timeout comes from the backend instance.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed automatically, so the Location value is handed back in the
        // SendResponse instead.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/2.3.3 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String) request.third;
        // The key header is sent only when a key was supplied.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // The request body is written as gzip-compressed JSON.
        try (OutputStream outputStream = connection.getOutputStream();
                OutputStream stream = new GZIPOutputStream(outputStream)) {
            // The encoder is itself a holder whose value is an EncoderConfig, and its encoder
            // tables and ignoreNulls flag configure the JSON writer.
            SecureLoginHolder encoder = backend.dataEncoder;
            LogBatchRequest batch = (LogBatchRequest) request.second;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
            EncoderConfig config = (EncoderConfig) encoder.value;
            JsonObjectWriter objectWriter = new JsonObjectWriter(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNulls);
            objectWriter.write(batch);
            objectWriter.finish();
            // Flushing pushes the buffered JSON into the gzip stream. Closing the try resources
            // afterwards writes the gzip trailer, which completes the body.
            objectWriter.jsonWriter.flush();
        } catch (ConnectException | UnknownHostException e) {
            // Connection failures map to a made-up 500, and encoding or other write failures map
            // to 400, both with no redirect and no wait. The ConnectException clause must come
            // before the IOException one, because ConnectException extends IOException.
            Log.e("TransportRuntime.".concat("CctTransportBackend"), "Couldn't open connection, returning with 500", e);
            return new SendResponse(500, null, 0L);
        } catch (EncodeException | IOException e) {
            Log.e("TransportRuntime.".concat("CctTransportBackend"), "Couldn't encode request, returning with 400", e);
            return new SendResponse(400, null, 0L);
        }
        // Reads the response once the body has been sent; an IOException here is not caught and
        // leaves send.
        int responseCode = connection.getResponseCode();
        String status = Helpers.withPrefix(responseCode, "Status Code: ");
        Log.i("TransportRuntime.".concat("CctTransportBackend"), status);
        String contentType = "Content-Type: " + connection.getHeaderField("Content-Type");
        Log.i("TransportRuntime.".concat("CctTransportBackend"), contentType);
        String contentEncoding = "Content-Encoding: " + connection.getHeaderField("Content-Encoding");
        Log.i("TransportRuntime.".concat("CctTransportBackend"), contentEncoding);
        // Only these three codes return a target, so a 303 or 308 falls into the non-200 branch
        // below.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String location = connection.getHeaderField("Location");
            return new SendResponse(responseCode, new URL(location), 0L);
        }
        // Any other non-200 status returns without reading the body.
        if (responseCode != 200) {
            return new SendResponse(responseCode, null, 0L);
        }
        try (InputStream inputStream = connection.getInputStream();
                InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
            // The body is gunzipped only when the response declares gzip encoding; the parsed
            // nextRequestWaitMillis becomes the wait in the result.
            long nextRequestWaitMillis = LogResponse.parse(new BufferedReader(new InputStreamReader(stream))).nextRequestWaitMillis;
            return new SendResponse(responseCode, null, nextRequestWaitMillis);
        }
    }

    public NodeInfo findItem(int id) {
        return null;
    }

    @Override
    public ContentInfoWrapper build() {
        // Builds the ContentInfo and wraps it in a new type-21 holder, so the wrapper's getters
        // read the finished object.
        return new ContentInfoWrapper(new SecureLoginHolder(((ContentInfo.Builder) this.value).build()));
    }

    @Override
    public ClipData getClip() {
        // getClip, getFlags and getSource need a type-21 instance; on one backed by a builder, the
        // cast fails.
        return ((ContentInfo) this.value).getClip();
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.value).getFlags();
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.value).getSource();
    }

    @Override
    public void notifyMenuChanged(MenuModel menu) {
        // A null callback is tolerated, which is why the constructor without a payload can serve
        // here.
        ToolbarMenuCallback callback = (ToolbarMenuCallback) this.value;
        if (callback != null) {
            callback.notifyMenuChanged(menu);
        }
    }

    /**
     * The toolbar menu's item handler: value is the screen whose toolbar was tapped.
     */
    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {
        // Only the notices and leaderboard ids open a screen and return true; any other id returns
        // false, reporting the item as not handled.
        BaseActivity baseActivity = (BaseActivity) this.value;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_notices) {
            baseActivity.startActivity(new Intent(baseActivity, (Class<?>) NoticesActivity.class));
            return true;
        }
        if (itemId != R.id.action_leaderboard) {
            return false;
        }
        baseActivity.startActivity(new Intent(baseActivity, (Class<?>) LeaderboardActivity.class));
        return true;
    }

    @Override
    public void onMenuClosed(MenuModel menu, boolean allClosing) {
        // Closing a submenu also closes its whole root menu, with false passed to close, before
        // the presenter's own callback, if there is one, is told.
        if (menu instanceof SubMenuModel) {
            ((SubMenuModel) menu).parent.getRoot().close(false);
        }
        ActionPresenter presenter = (ActionPresenter) this.value;
        PresenterCallback callback = presenter.callback;
        if (callback != null) {
            callback.onMenuClosed(menu, allClosing);
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuModel menu) {
        ActionPresenter presenter = (ActionPresenter) this.value;
        // Opening the presenter's root menu is declined. For a submenu, the entry id is recorded
        // on the presenter first, and the result is false when no callback is set.
        if (menu == presenter.menu) {
            return false;
        }
        presenter.openSubMenuId = ((SubMenuModel) menu).entry.id;
        PresenterCallback callback = presenter.callback;
        return callback != null && callback.onOpenSubMenu(menu);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Each insets pass replaces the sheet's callback. The old one is removed first, or else
        // every pass would add another listener and outdated insets would keep being applied.
        SheetDialog sheetDialog = (SheetDialog) this.value;
        SheetInsetsCallback previous = sheetDialog.insetsCallback;
        if (previous != null) {
            sheetDialog.behavior.removeBottomSheetCallback(previous);
        }
        sheetDialog.insetsCallback = new SheetInsetsCallback(sheetDialog.bottomSheet, insets);
        sheetDialog.insetsCallback.setWindow(sheetDialog.getWindow());
        BottomSheetBehavior behavior = sheetDialog.behavior;
        SheetInsetsCallback current = sheetDialog.insetsCallback;
        behavior.addBottomSheetCallback(current);
        // Insets are returned unchanged, so child views still receive them.
        return insets;
    }

    /**
     * Asks the held host to rebuild its menu.
     */
    public void invalidate() {
        ((MenuHostHolder) this.value).host.invalidateMenu();
    }

    @Override
    public void onCancel() {
        // Type 1 ends the animator, jumping it to its final values, instead of cancelling it;
        // every other type cancels the held Cancellable.
        switch (this.type) {
            case 1:
                ((Animator) this.value).end();
                break;
            default:
                ((Cancellable) this.value).cancel();
                break;
        }
    }

    @Override
    public boolean dismissView(View view) {
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.value;
        // A view the behavior refuses is left untouched and false is returned.
        if (!swipeDismissBehavior.canSwipeDismissView(view)) {
            return false;
        }
        WeakHashMap weakHashMap = ViewSupport.viewMap;
        boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // The behavior keeps its swipe direction to itself, so any direction (2) is assumed.
        int swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_ANY;
        // With any direction chosen, both conditions are false, so the view moves right by its
        // full width; a 300 px view ends 300 px to the right. Only start-to-end in RTL or
        // end-to-start in LTR would move it left.
        int width = (swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && rtl) || (swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !rtl) ? -view.getWidth() : view.getWidth();
        view.offsetLeftAndRight(width);
        // Alpha 0 hides the view at once, with no animation.
        view.setAlpha(0.0f);
        return true;
    }

    @Override
    public ContentInfo unwrap() {
        // Returns the platform object itself; this works only on a type-21 instance.
        return (ContentInfo) this.value;
    }

    /**
     * The setters change the builder in place, and their values reach only the objects made by
     * later build calls.
     */
    @Override
    public void setExtras(Bundle bundle) {
        ((ContentInfo.Builder) this.value).setExtras(bundle);
    }

    @Override
    public void setFlags(int flags) {
        ((ContentInfo.Builder) this.value).setFlags(flags);
    }

    @Override
    public void setLinkUri(Uri uri) {
        ((ContentInfo.Builder) this.value).setLinkUri(uri);
    }

    @Override
    public String toString() {
        // Only a content-info holder gets a descriptive string; every other type uses Object's
        // default.
        switch (this.type) {
            case 21:
                return "ContentInfoCompat{" + ((ContentInfo) this.value) + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public void postMenuOpen(MenuModel menu, MenuEntry entry) {
        CascadingPopup popup = (CascadingPopup) this.value;
        Handler handler = popup.handler;
        // A null token removes every pending callback and message, so only the latest request to
        // open a submenu survives.
        handler.removeCallbacksAndMessages(null);
        ArrayList shownMenus = popup.shownMenus;
        int size = shownMenus.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                // -1 marks a menu that is not currently shown, and in that case nothing is
                // scheduled.
                i = -1;
                break;
            } else if (menu == ((ShownMenu) shownMenus.get(i)).menu) {
                break;
            } else {
                i++;
            }
        }
        if (i == -1) {
            return;
        }
        int nextIndex = i + 1;
        // With three shown menus and the hovered menu at index 1, next is the menu at index 2; if
        // the hovered menu is at index 2, next is null.
        ShownMenu next = nextIndex < shownMenus.size() ? (ShownMenu) shownMenus.get(nextIndex) : null;
        // Runs 200 ms later, using the menu as the token, so cancelPendingMenuItem can remove
        // exactly this pending open.
        handler.postAtTime(new OpenSubMenuTask(this, next, entry, menu), menu, SystemClock.uptimeMillis() + 200);
    }

    @Override
    public void cancelPendingMenuItem(MenuModel menu, MenuItem menuItem) {
        ((CascadingPopup) this.value).handler.removeCallbacksAndMessages(menu);
    }

    /**
     * No accessibility action is handled for any node.
     */
    public boolean onCommand(int action, int argument, Bundle bundle) {
        return false;
    }
}
