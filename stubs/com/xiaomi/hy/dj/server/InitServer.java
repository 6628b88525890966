package com.xiaomi.hy.dj.server;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.pbformat.JsonFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.xiaomi.gamecenter.milink.msg.LoginProto;

/**
 * Stand-in for the SDK's init server, on this machine: reads the posted init form and answers an
 * SdkInitRsp as JSON, retCode 200 when the form carries the app id and key, 400 when not.
 */
public class InitServer {
    private final HttpServer mServer;

    public InitServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            boolean known = !form.getOrDefault("devAppId", "").isEmpty() && !form.getOrDefault("appKey", "").isEmpty();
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
