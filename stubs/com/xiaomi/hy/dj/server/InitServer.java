/*
 * Serves any path on a free loopback port from construction until stop(); url() gives the address
 * to use as the init URL.
 */
package com.xiaomi.hy.dj.server;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.pbformat.JsonFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.xiaomi.gamecenter.milink.msg.LoginProto;

/** Stand-in for the SDK's init server: answers retCode 200 when the form carries the app id and key, else 400. */
public class InitServer {
    private final HttpServer mServer;

    public InitServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            String form = "&" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8") + "&";
            boolean known = form.matches("(?s).*&devAppId=[^&]+&.*") && form.matches("(?s).*&appKey=[^&]+&.*");
            LoginProto.SdkInitRsp rsp = LoginProto.SdkInitRsp.newBuilder().setRetCode(known ? 200 : 400).build();
            byte[] body = new JsonFormat().printToString(rsp).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    public String url() {
        InetSocketAddress address = mServer.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/account/init";
    }

    public void stop() {
        mServer.stop(0);
    }
}
