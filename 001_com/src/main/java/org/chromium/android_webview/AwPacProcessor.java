/*
 * Java side of a native proxy-script processor. The constructor obtains a native handle, and
 * script setup, proxy lookups and teardown pass that handle plus this object to native. setNetwork
 * binds the processor to an Android network and registers a network callback while a network is
 * set. It also pushes the network handle and its link addresses to native. destroy unregisters any
 * callback before its final native call.
 */
package org.chromium.android_webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import com.uc.webview.J.N;

import java.net.InetAddress;

import org.chromium.base.annotations.UsedByReflection;
import org.chromium.base.z;

@TargetApi(Build.VERSION_CODES.P)
@UsedByReflection
public class AwPacProcessor {
    public long nativeProcessor;
    public Network network;
    public ConnectivityManager.NetworkCallback networkCallback;

    public AwPacProcessor() {
        nativeProcessor = k4.b().a();
    }

    /**
     * The callback field is nulled after unregistering, so a later destroy or setNetwork(null)
     * won't unregister it again.
     */
    @UsedByReflection
    public void destroy() {
        if (networkCallback != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) z.c().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        try {
            N.M_7y1FCn(nativeProcessor, this);
        } catch (UnsatisfiedLinkError e) {
            N.M_7y1FCn(nativeProcessor, this);
        }
    }

    @UsedByReflection
    public Network getNetwork() {
        return network;
    }

    @UsedByReflection
    public String makeProxyRequest(String url) {
        try {
            return N.ME9i0MKK(nativeProcessor, this, url);
        } catch (UnsatisfiedLinkError e) {
            return N.ME9i0MKK(nativeProcessor, this, url);
        }
    }

    /**
     * The first non-null network registers one callback with a default NetworkRequest. Later
     * non-null calls reuse it, and null unregisters it.
     */
    @UsedByReflection
    public void setNetwork(Network network) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) z.c().getSystemService(Context.CONNECTIVITY_SERVICE);
        this.network = network;
        if (network != null) {
            if (networkCallback == null) {
                networkCallback = new j4(this);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
            }
        } else {
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
        }

        // Then sends the current addresses; with a null network or no properties,
        // updateLinkAddresses sends handle 0 and an empty array.
        LinkProperties linkProperties =
                ((ConnectivityManager) z.c().getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getLinkProperties(network);
        updateLinkAddresses(this, network, linkProperties);
    }

    @UsedByReflection
    public boolean setProxyScript(String javascript) {
        try {
            return N.MEjwJwuS(nativeProcessor, this, javascript);
        } catch (UnsatisfiedLinkError e) {
            return N.MEjwJwuS(nativeProcessor, this, javascript);
        }
    }

    public static void updateLinkAddresses(
            AwPacProcessor processor, Network network, LinkProperties linkProperties) {

        if (network == null || linkProperties == null) {
            // Specifying no network
            try {
                N.MN$L7RbV(processor.nativeProcessor, 0L, new String[0]);
            } catch (UnsatisfiedLinkError e) {
                N.MN$L7RbV(processor.nativeProcessor, 0L, new String[0]);
            }
            return;
        }
        String[] addresses =
                linkProperties.getLinkAddresses().stream()
                        .map(LinkAddress::getAddress)
                        .map(InetAddress::getHostAddress)
                        .toArray(String[]::new);
        long networkHandle = network.getNetworkHandle();
        try {
            N.MN$L7RbV(processor.nativeProcessor, networkHandle, addresses);
        } catch (UnsatisfiedLinkError e) {
            N.MN$L7RbV(processor.nativeProcessor, networkHandle, addresses);
        }
    }


    /**
     * Static accessor for the currently bound network, null when none is set.
     */
    public static Network getNetworkFrom(AwPacProcessor processor) {
        return processor.network;
    }

}
