/*
 * Reacts to link-property changes by collecting each DNS server address as text and removing any
 * '%' suffix from it. It then posts the addresses, together with the network, to the
 * SipClient.main handler inside a UiDispatchTask, so the follow-up work runs on that handler's
 * thread rather than on the callback's thread.
 */
package app.ui;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import app.dispatch.UiDispatchTask;

import com.garletra.khb.SipClient;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 监听网络链路属性变化，提取 DNS 服务器地址（去掉 % 之后的作用域部分），
 * 连同网络一起投递到 SipClient 主线程处理。
 */
public final class DnsChangeCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Iterable<InetAddress> dnsServers = linkProperties.getDnsServers();
        Intrinsics.checkNotNullExpressionValue(dnsServers, "getDnsServers(...)");
        ArrayList result = new ArrayList();
        Iterator it = dnsServers.iterator();
        while (it.hasNext()) {
            InetAddress address = (InetAddress) it.next();
            String hostAddress = address.getHostAddress();
            String hostOnly = null;
            if (hostAddress != null) {
                // The whole string is passed as the value to use when no '%' is found. So
                // "host%scope" becomes "host", and a plain IPv4 string is kept unchanged.
                hostOnly = StringsKt.substringBefore(hostAddress, '%', hostAddress);
            }
            // Addresses whose getHostAddress returns null are skipped, so the array can be shorter
            // than the server list, or even empty.
            if (hostOnly != null) {
                result.add(hostOnly);
            }
        }
        // An empty list still becomes a zero-length array, and that array is posted like any
        // other.
        String[] dns = (String[]) result.toArray(new String[0]);
        SipClient.main.post(new UiDispatchTask(network, 17, dns));
    }
}
