/*
 * Runs a WebSocket server on port 8081 that a phone app connects to over Wi-Fi, and offers start,
 * stop, disconnect and status checks for it. One UteWifiClient is built through initialize() and
 * kept in a static field. It wraps two shared singletons: WifiServerState, which holds the running
 * flag, the server object and the client socket, and WifiConnectionHolder, which is handed out for
 * sending data. State codes go through the WifiConnectStateNotifier singleton, so set its listener
 * before startServer() to receive the first code.
 */
package com.yc.nadalsdk.ble.open;

import android.content.Context;

import com.yc.nadalsdk.jx.WifiConnectStateNotifier;
import com.yc.nadalsdk.jx.WifiConnectionHolder;
import com.yc.nadalsdk.jx.UteWebSocketServer;
import com.yc.nadalsdk.jx.WifiServerState;
import com.yc.nadalsdk.listener.WifiConnectStateListener;
import com.yc.nadalsdk.log.LogUtils;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.server.WebSocketServer;

/**
 * UteWifiClient 是Wi-Fi模块的核心入口类。
 * 它作为一个WebSocket服务器，允许手机App连接。
 * 这个类按单例使用，通过 initialize() 方法进行初始化后使用。
 * */
public class UteWifiClient {
    /**
     * Written only inside the synchronized initialize(), while getUteWifiClient() reads it without
     * locking.
     */
    public static UteWifiClient instance;
    /**
     * Overwritten by every constructor call, so it holds the context of the most recently built
     * instance.
     */
    public static Context appContext;
    public final WifiConnectionHolder connection;
    public final WifiServerState server;

    /**
     * 构造函数，通常通过initialize()方法调用.
     * @param context 应用上下文
     */
    public UteWifiClient(Context context){
        appContext = context;
        WifiConnectionHolder holder;
        // Creation is locked on the holder class so that clients built at the same time still
        // share one WifiConnectionHolder.
        synchronized (WifiConnectionHolder.class) {
            if (WifiConnectionHolder.instance == null) {
                WifiConnectionHolder.instance = new WifiConnectionHolder();
            }
            holder = WifiConnectionHolder.instance;
        }
        connection = holder;
        server = WifiServerState.getInstance();
    }

    /**
     * 初始化
     * @param context 用于初始化的Context对象，不能为空。
     * @return 返回UteWifiClient的实例。如果初始化失败则返回null，需要注意检查返回值。
     */
    public synchronized static UteWifiClient initialize(Context context){
        // A later call keeps the first instance and ignores its new context. With a null context
        // nothing is built, so the method logs twice and returns null.
        if(instance == null) {
            if(context == null) {
                LogUtils.e("The provided context must not be null!");
            }else{
                instance = new UteWifiClient(context.getApplicationContext());
            }
        }
        return UteWifiClient.getUteWifiClient();
    }

    /**
     * 获取已存在的UteWifiClient实例。
     * @return UteWifiClient实例，如果未初始化则返回null。
     */
    public static UteWifiClient getUteWifiClient() {
        if(instance == null){
            LogUtils.e("UteWifiClient.initialize()");
        }
        return instance;
    }

    /**
     * 获取用于初始化的Context对象。
     * @return 用于初始化的Context对象。
     */
    public static Context getContext() {
        if(appContext == null) {
            LogUtils.e("UteWifiClient.initialize()");
        }
        return appContext;
    }

    /**
     * 主动断开与当前连接的客户端的连接。
     */
    public void disconnectClient() {
        if(server == null) {
            LogUtils.e("UteWifiClient.disconnectClient()");
        }
        server.disconnectClient();
    }

    /**
     * 获取一个UteWifiConnection实例，用于通过Wi-Fi直接发送协议数据到已连接的客户端。
     * @return UteWifiConnection实例。
     */
    public UteWifiConnection getUteWifiConnection() {
        if(connection == null) {
            LogUtils.e("UteWifiClient.getUteWifiConnection()");
        }
        return connection;
    }

    /**
     * 设置Wi-Fi连接状态监听器，用于接收连接状态变化的通知。
     *
     * @param listener 实现WifiConnectStateListener接口的监听器对象，用于接收
     *                Wi-Fi连接状态相关的回调。传入null时不做更改。
     */
    public void setConnectStateListener(WifiConnectStateListener listener) {
        WifiConnectStateNotifier notifier = WifiConnectStateNotifier.getInstance();
        if(listener != null) {
            // The notifier keeps a single listener shared by every client, so a new non-null
            // listener replaces the previous one.
            notifier.listener = listener;
        }
    }

    /**
     * 在8081端口启动WebSocket服务器。
     * 此方法会处理所有启动时的异常，并通知状态变化。
     * @return true 如果服务器成功启动，否则为 false。
     */
    public boolean startServer(){
        boolean started = false;
        if(server == null) {
            LogUtils.e("UteWifiClient.startServer()");
            return false;
        }
        // The compare-and-set lets exactly one concurrent caller flip the flag from false to true.
        // Any other caller logs and gets false without touching the running server.
        if (!server.running.compareAndSet(false, true)) {
            LogUtils.w("UteWifiWebServer", "Server is already running");
        } else {
            try {
                WifiConnectStateNotifier.getInstance().onWifiConnectStateChange(4);
                server.webSocketServer = new UteWebSocketServer(server, new InetSocketAddress(8081));
                // Address reuse lets port 8081 be bound again right after a stop, while the old
                // socket may still be closing.
                server.webSocketServer.setReuseAddr(true);
                server.webSocketServer.start();
                LogUtils.i("UteWifiWebServer", "WebSocket server starting on port 8081");
                started = true;
            } catch (Exception e) {
                LogUtils.e("UteWifiWebServer", "Failed to start server: " + e.getMessage());
                WifiConnectStateNotifier.getInstance().onWifiConnectStateChange(6);
                // Clearing both the flag and the server object lets a later startServer() retry
                // instead of being refused as already running.
                server.running.set(false);
                server.webSocketServer = null;
            }
        }
        return started;
    }

    /**
     * 停止WebSocket服务器.
     * 先断开客户端连接，再关闭服务器并重置状态；服务器未运行时不做处理.
     */
    public void stopServer(){
        if(server == null) {
            LogUtils.e("UteWifiClient.stopServer()");
        }
        if (!server.running.get()) {
            LogUtils.w("UteWifiWebServer", "Server is not running");
        } else {
            try {
                server.disconnectClient();
                WebSocketServer webSocketServer = server.webSocketServer;
                if (webSocketServer != null) {
                    // Waits up to 3000 ms for the server to shut down. The client has already been
                    // disconnected above.
                    webSocketServer.stop(3000);
                    LogUtils.i("UteWifiWebServer", "WebSocket server stopped successfully");
                }
                server.running.set(false);
                server.clientSocket.set(null);
                server.webSocketServer = null;
                server.connectionCount = 0;
                WifiConnectStateNotifier.getInstance().onWifiConnectStateChange(0);
            } catch (InterruptedException e) {
                LogUtils.e("UteWifiWebServer", "Error stopping server: " + e.getMessage());
                // Restores the interrupt status that the catch cleared, so code higher up the
                // thread still sees the interruption.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                LogUtils.e("UteWifiWebServer", "Unexpected error while stopping server: " + e.getMessage());
            } finally {
                // Runs on every path, so the flag ends up false even when stopping threw before
                // the reset steps above.
                server.running.set(false);
            }
        }
    }

    /**
     * 检查 WebSocket 服务器是否正在运行。
     *
     * @return 如果服务器正在运行返回true；如果未初始化或未运行，返回false。
     */
    public boolean isServerRunning(){
        if(server == null) {
            LogUtils.e("UteWifiClient.isServerRunning()");
            return false;
        }
        // Both parts are needed because startServer() sets the flag before it assigns the server
        // object, and in that window this check returns false.
        return server.running.get() && server.webSocketServer != null;
    }

    /**
     * 检查 WebSocket 是否已连接。
     *
     * @return 如果连接已建立且处于打开状态返回true；如果未初始化或未连接，返回false。
     */
    public boolean isClientConnected(){
        if(server == null) {
            LogUtils.e("UteWifiClient.isClientConnected()");
            return false;
        }
        WebSocket socket = server.clientSocket.get();
        return socket != null && socket.isOpen();
    }
}
