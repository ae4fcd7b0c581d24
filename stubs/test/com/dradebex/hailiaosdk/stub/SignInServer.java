// Stand-in for the sign-in server (SMS code, bind, login check, SOS change): a plain HTTP
// server on loopback for the tests and the start. Paths and fields are those the app's
// util/HttpUtil posts (form-encoded); every answer comes from what earlier requests stored.
package com.dradebex.hailiaosdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SignInServer implements HttpHandler {

    /** One phone's profile, as bind returns it. */
    private static class Profile {
        String name, card, sosName, sosMob, sosMail;
        double balance;
        int sosFreq, locationFreq;
    }

    private final String serverCardNumber;
    private final double balance;
    private final int sosFreq, locationFreq;
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Profile> profiles = new HashMap<String, Profile>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** New profiles start with this server card, balance and frequencies. */
    public SignInServer(String serverCardNumber, double balance, int sosFreq, int locationFreq) {
        this.serverCardNumber = serverCardNumber;
        this.balance = balance;
        this.sosFreq = sosFreq;
        this.locationFreq = locationFreq;
    }

    /** Listens on 127.0.0.1:18080, the app's sign_in_server. */
    public void start() throws IOException {
        start(18080);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code an SMS to this phone would carry, or null if none is pending. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = readForm(ex);
        String path = ex.getRequestURI().getPath();
        JSONObject reply;
        try {
            synchronized (this) {
                if (path.equals("/checkCode")) {
                    reply = checkCode(p);
                } else if (path.equals("/bind")) {
                    reply = bind(p);
                } else if (path.equals("/login")) {
                    reply = login(p);
                } else if (path.equals("/changeSos")) {
                    reply = changeSos(p);
                } else {
                    reply = null;
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = reply == null ? new byte[0] : reply.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject checkCode(Map<String, String> p) throws Exception {
        String phone = p.get("phone");
        if (phone == null || phone.isEmpty()) {
            return new JSONObject().put("result", false).put("message", "请填写手机号码");
        }
        // No SMS is sent. The code is only stored, replacing any earlier one for this phone, and
        // the test reads it back through codeFor.
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return new JSONObject().put("result", true).put("message", "验证码已发送");
    }

    private JSONObject bind(Map<String, String> p) throws Exception {
        String phone = p.get("phone");
        String code = codes.get(phone);
        if (code == null || !code.equals(p.get("code"))) {
            return error("验证码错误");
        }
        codes.remove(phone);
        Profile pr = profiles.get(phone);
        if (pr == null) {
            pr = new Profile();
            pr.balance = balance;
            pr.sosFreq = sosFreq;
            pr.locationFreq = locationFreq;
            profiles.put(phone, pr);
        }
        String name = p.get("name");
        if (name != null && !name.isEmpty()) {
            pr.name = name;
        }
        pr.card = p.get("card");
        JSONObject result = new JSONObject()
                .put("name", value(pr.name))
                .put("sosName", value(pr.sosName))
                .put("sosMail", value(pr.sosMail))
                .put("sosMob", value(pr.sosMob))
                .put("serverCardNumber", serverCardNumber)
                .put("balance", pr.balance)
                .put("sosFreq", pr.sosFreq)
                .put("locationFreq", pr.locationFreq);
        return new JSONObject().put("status", "OK").put("message", "绑定成功").put("result", result);
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        Profile pr = profiles.get(p.get("phone"));
        if (pr == null) {
            return error("用户未绑定");
        }
        if (pr.card == null || !pr.card.equals(p.get("card"))) {
            return error("卡号与绑定不符，请重新绑定");
        }
        return new JSONObject().put("status", "OK").put("message", "登录成功");
    }

    private JSONObject changeSos(Map<String, String> p) throws Exception {
        Profile pr = profiles.get(p.get("phone"));
        if (pr == null) {
            return error("用户未绑定");
        }
        pr.sosName = p.get("sosName");
        pr.sosMob = p.get("sosMob");
        pr.sosMail = p.get("sosMail");
        return new JSONObject().put("status", "OK").put("message", "修改成功");
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("status", "ERROR").put("message", message);
    }

    private static Object value(String s) {
        return s == null ? JSONObject.NULL : s;
    }

    /** Form fields of the request body. */
    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        String form = new String(buf.toByteArray(), "UTF-8");
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                        URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }
}
