/*
 * Validates an account request and installs it as SipClient's current account, unless an equal
 * account is already registered or connecting. The host, port and credentials must all pass
 * validation, or an IllegalArgumentException is thrown. Each accepted change increments generation
 * and moves the state to Progress, or to Failed if a startup error is recorded. registerAccount is
 * called only when SipClient is ready.
 */
package app.ui;

import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import com.garletra.khb.SipClient;

import java.util.regex.Pattern;

/**
 * 校验 SIP 账号配置并提交给 SipClient 注册。
 *
 * 1. 解析并校验服务器地址、端口（1-65535）和账号密码。
 * 2. 强制注册、账号变化或当前未注册也未在连接时，更新当前账号并递增代数。
 * 3. 有启动错误时置为失败状态；SipClient 就绪时发起注册。
 */
public final class SipRegisterTask implements Runnable {
    public final boolean force;
    public final AccountConfig request;

    public SipRegisterTask(AccountConfig request, boolean force) {
        this.request = request;
        this.force = force;
    }

    @Override
    public final void run() {
        SipClient sipClient = SipClient.INSTANCE;
        AccountConfig account;
        Endpoint endpoint = sipClient.parseServer(request.domain);
        Integer port = request.port;
        // An explicit port takes priority over the port parsed from the domain. If both are null,
        // control falls through to the final throw.
        if (port == null) {
            port = endpoint.port;
        }
        IntProgression portRange = new IntRange(1, 65535);
        if (port != null) {
            int intValue = port;
            if (1 <= intValue && intValue <= portRange.getLast()) {
                String host = endpoint.host;
                Pattern hostPattern = Pattern.compile("[A-Za-z0-9.-]+");
                Intrinsics.checkNotNullExpressionValue(hostPattern, "compile(...)");
                Intrinsics.checkNotNullParameter(host, "input");
                // The host may contain only letters, digits, dots and hyphens, so a host such as
                // "pbx_1" or one with spaces fails here.
                if (hostPattern.matcher(host).matches()) {
                    if (TextUtils.isEmpty(request.username) || TextUtils.isEmpty(request.password)) {
                        throw new IllegalArgumentException("SIP 账号或密码为空");
                    }
                    account = AccountConfig.withDomain(request, endpoint.host, port);
                    // The request is skipped only when it is not forced, equals the current
                    // account, and that account is registered or connecting. An equal account that
                    // is neither is registered again.
                    if (!force && Intrinsics.areEqual(SipClient.account, account)) {
                        if (sipClient.isRegistered() || sipClient.isConnecting()) {
                            return;
                        }
                    }
                    SipClient.account = account;
                    SipClient.generation += 1;
                    sipClient.setRegistration(RefreshState.Progress, "");
                    String startupError = SipClient.startupError;
                    if (startupError != null) {
                        sipClient.setRegistration(RefreshState.Failed, startupError);
                    }
                    if (SipClient.ready) {
                        sipClient.registerAccount(account);
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("SIP 服务器或端口无效");
    }
}
