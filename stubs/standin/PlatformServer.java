/*
 * STAND-IN for the video platform's server (not part of the app): a plain JDK HTTP server on
 * 127.0.0.1 that answers the platform's web check and the requests of the platform SDK
 * replacement (com.android.business.adapter.DataAdapteeImpl). Its users, devices, channels and
 * organisation tree come from the data file standin/platform.json (a class path resource shipped in
 * stubs/). Nothing is canned in code: every answer is computed from that data and the server's
 * state (sessions, channel states, kept PTZ commands, stream and talk requests).
 *
 * Web port:
 *   GET /admin/rest/userlogin/trylogin?loginName=&password=&loginSerName=
 *       200 when the user is known and the password matches, given plain or encoded as
 *       Des.getDESInstance().strEnc(password, loginName, "dahua", "qq3j"); 401 otherwise.
 *
 * SDK port (all GET with query parameters; answers are UTF-8 JSON unless said otherwise; a refusal
 * is an HTTP error code with a plain-text reason: 400 bad request, 401 wrong user/password or
 * unknown session handle, 404 unknown or not visible channel/device, 409 channel/device offline
 * or stream not offered):
 *   /sdk/login?user=&password=&clientType=&identifyCode=&loginType=
 *       {"handle":int,"groupId":"001","userName":"admin"}
 *   /sdk/logout?handle=                       "OK" (404 for an unknown handle)
 *   /sdk/tree?handle=                         XML: the user's department as the root Department
 *                                              element, nested Department, Device and Channel
 *                                              elements (id and sort attributes)
 *   /sdk/channels?handle=&id=..&id=..         [{"id","deviceId","name","index","online","ptz",
 *                                               "streams"}] for the known ids visible to the user
 *   /sdk/devices?handle=&id=..                [{"id","snCode","name"}]
 *   /sdk/states?handle=&device=               [{"id","index","online"}] every channel of the device
 *   /sdk/ptz?handle=&channel=&op=&step=&stop= "OK"; the command is kept (see getPtzCommands)
 *   /sdk/stream?handle=&channel=&streamType=  application/octet-stream, chunked and live: the
 *                                              stream's first bytes, then more every ~200 ms until
 *                                              the client closes or the server stops (streamType 1
 *                                              main, 2 assist, 3 third)
 *   /sdk/talk?handle=&device=                 "OK"; kept (see getTalkRequests)
 *
 * Run it by hand: java -cp <classes+gson> standin.PlatformServer [sdkPort [webPort]]
 * (defaults 9000 and 9080).
 */
package standin;

import com.calsator.dss.utils.Des;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformServer {

    /** The data file, as a class path resource. */
    public static final String DATA_RESOURCE = "/standin/platform.json";

    // ---- the data file's shape (read with Gson) ----
    static class Data {
        List<User> users;
        List<Device> devices;
        Dept tree;
    }

    static class User {
        String name;
        String password;
        String group;
    }

    static class Device {
        String id;
        String name;
        List<Channel> channels;
    }

    static class Channel {
        String name;
        boolean online;
        boolean ptz;
        String streams;
        // filled when loaded
        transient String id;
        transient String deviceId;
        transient int index;
    }

    static class Dept {
        String coding;
        String name;
        List<String> channels;
        List<Dept> children;
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final Map<String, Dept> depts = new HashMap<>();
    private final Map<String, Boolean> channelOnline = new ConcurrentHashMap<>();
    private final Map<Integer, String> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextHandle = new AtomicInteger(100001);
    private final List<String> ptzCommands = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> streamRequests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> talkRequests = Collections.synchronizedList(new ArrayList<String>());
    private Dept root;

    private HttpServer sdkServer;
    private HttpServer webServer;
    private ExecutorService executor;

    private PlatformServer() {
    }

    /**
     * Starts the stand-in on 127.0.0.1: SDK requests on sdkPort, the web check on webPort (0 picks
     * a free port; the same non-zero port for both serves both on one port).
     */
    public static PlatformServer start(int sdkPort, int webPort) throws IOException {
        PlatformServer server = new PlatformServer();
        server.load();
        server.listen(sdkPort, webPort);
        return server;
    }

    public int getSdkPort() {
        return sdkServer.getAddress().getPort();
    }

    public int getWebPort() {
        return webServer.getAddress().getPort();
    }

    /**
     * The PTZ commands received, oldest first, each as "channelId:operation:isStop" with the
     * operation as ChannelInfo.PtzOperation names it, e.g. "1000002$1$0$0:up:false".
     */
    public List<String> getPtzCommands() {
        synchronized (ptzCommands) {
            return new ArrayList<>(ptzCommands);
        }
    }

    /** The streams opened, oldest first, each as "channelId:streamType", e.g. "1000001$1$0$0:1". */
    public List<String> getStreamRequests() {
        synchronized (streamRequests) {
            return new ArrayList<>(streamRequests);
        }
    }

    /** The talks granted, oldest first, each as the device id. */
    public List<String> getTalkRequests() {
        synchronized (talkRequests) {
            return new ArrayList<>(talkRequests);
        }
    }

    /** Changes a channel's current state (as a device going on or off line would). */
    public void setChannelOnline(String channelId, boolean online) {
        if (!channels.containsKey(channelId)) {
            throw new IllegalArgumentException("unknown channel " + channelId);
        }
        channelOnline.put(channelId, online);
    }

    /** Stops both ports; open streams end at once (their connections close). */
    public void stop() {
        if (sdkServer != null) {
            sdkServer.stop(0);
        }
        if (webServer != null && webServer != sdkServer) {
            webServer.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public static void main(String[] args) throws IOException {
        int sdkPort = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        int webPort = args.length > 1 ? Integer.parseInt(args[1]) : 9080;
        PlatformServer server = start(sdkPort, webPort);
        System.out.println("platform stand-in: SDK port " + server.getSdkPort() + ", web port "
                + server.getWebPort() + " on 127.0.0.1");
    }

    // ---- data ----

    private void load() throws IOException {
        InputStream in = PlatformServer.class.getResourceAsStream(DATA_RESOURCE);
        if (in == null) {
            throw new IOException("data file " + DATA_RESOURCE + " not on the class path");
        }
        Data data;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        for (User user : data.users) {
            users.put(user.name, user);
        }
        for (Device device : data.devices) {
            devices.put(device.id, device);
            for (int i = 0; i < device.channels.size(); i++) {
                Channel channel = device.channels.get(i);
                channel.deviceId = device.id;
                channel.index = i;
                channel.id = device.id + "$1$0$" + i;
                channels.put(channel.id, channel);
                channelOnline.put(channel.id, channel.online);
            }
        }
        root = data.tree;
        indexDept(root);
    }

    private void indexDept(Dept dept) throws IOException {
        if (dept.channels == null) {
            dept.channels = new ArrayList<>();
        }
        if (dept.children == null) {
            dept.children = new ArrayList<>();
        }
        for (String id : dept.channels) {
            if (!channels.containsKey(id)) {
                throw new IOException("department " + dept.coding + " names unknown channel " + id);
            }
        }
        depts.put(dept.coding, dept);
        for (Dept child : dept.children) {
            indexDept(child);
        }
    }

    /** The ids of the channels in dept and below it. */
    private Set<String> channelsUnder(Dept dept) {
        Set<String> result = new LinkedHashSet<>(dept.channels);
        for (Dept child : dept.children) {
            result.addAll(channelsUnder(child));
        }
        return result;
    }

    private Set<String> visibleChannels(String userName) {
        Dept dept = depts.get(users.get(userName).group);
        return dept == null ? Collections.<String>emptySet() : channelsUnder(dept);
    }

    /** The device, when the user may see it; else a 404 refusal. */
    private Device visibleDevice(String userName, String deviceId) throws Refused {
        Device device = devices.get(deviceId);
        if (device == null || !deviceVisible(userName, deviceId)) {
            throw new Refused(404, "unknown device " + deviceId);
        }
        return device;
    }

    private boolean deviceVisible(String userName, String deviceId) {
        for (String channelId : visibleChannels(userName)) {
            if (channels.get(channelId).deviceId.equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    private static String streamName(String streams) {
        return streams == null ? "Main" : streams;
    }

    private static int streamsOffered(String streams) {
        switch (streamName(streams)) {
            case "Third":
                return 3;
            case "Assist":
                return 2;
            default:
                return 1;
        }
    }

    // ---- HTTP ----

    private void listen(int sdkPort, int webPort) throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "platform-standin");
            thread.setDaemon(true);
            return thread;
        });
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        sdkServer = HttpServer.create(new InetSocketAddress(loopback, sdkPort), 0);
        webServer = (sdkPort != 0 && sdkPort == webPort)
                ? sdkServer : HttpServer.create(new InetSocketAddress(loopback, webPort), 0);
        webServer.createContext("/admin/rest/userlogin/trylogin", handler(this::tryLogin));
        sdkServer.createContext("/sdk/login", handler(this::login));
        sdkServer.createContext("/sdk/logout", handler(this::logout));
        sdkServer.createContext("/sdk/tree", handler(this::tree));
        sdkServer.createContext("/sdk/channels", handler(this::channels));
        sdkServer.createContext("/sdk/devices", handler(this::devices));
        sdkServer.createContext("/sdk/states", handler(this::states));
        sdkServer.createContext("/sdk/ptz", handler(this::ptz));
        sdkServer.createContext("/sdk/stream", this::stream);
        sdkServer.createContext("/sdk/talk", handler(this::talk));
        sdkServer.setExecutor(executor);
        sdkServer.start();
        if (webServer != sdkServer) {
            webServer.setExecutor(executor);
            webServer.start();
        }
    }

    /** A reply: status, content type and body. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refusal, turned into an error reply. */
    static class Refused extends Exception {
        final int status;

        Refused(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    interface Endpoint {
        Reply answer(Map<String, List<String>> params) throws Refused;
    }

    private HttpHandler handler(final Endpoint endpoint) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    reply = endpoint.answer(parseQuery(exchange.getRequestURI().getRawQuery()));
                } catch (Refused e) {
                    reply = Reply.text(e.status, e.getMessage());
                } catch (RuntimeException e) {
                    reply = Reply.text(500, String.valueOf(e));
                }
                send(exchange, reply);
            }
        };
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> params = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String required(Map<String, List<String>> params, String name) throws Refused {
        String value = param(params, name);
        if (value == null || value.isEmpty()) {
            throw new Refused(400, "missing parameter " + name);
        }
        return value;
    }

    private static int intParam(Map<String, List<String>> params, String name) throws Refused {
        try {
            return Integer.parseInt(required(params, name));
        } catch (NumberFormatException e) {
            throw new Refused(400, "bad number in " + name);
        }
    }

    private Reply json(Object value) {
        return new Reply(200, "application/json; charset=UTF-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** The user of the session whose handle the request carries. */
    private String session(Map<String, List<String>> params) throws Refused {
        String handle = param(params, "handle");
        String user = null;
        try {
            user = handle == null ? null : sessions.get(Integer.parseInt(handle.trim()));
        } catch (NumberFormatException e) {
            // an unparsable handle is simply unknown
        }
        if (user == null) {
            throw new Refused(401, "unknown session handle " + handle);
        }
        return user;
    }

    /** The channel, when it exists and the user may see it. */
    private Channel visibleChannel(String user, String channelId) throws Refused {
        Channel channel = channels.get(channelId);
        if (channel == null || !visibleChannels(user).contains(channelId)) {
            throw new Refused(404, "unknown channel " + channelId);
        }
        return channel;
    }

    // ---- endpoints ----

    private Reply tryLogin(Map<String, List<String>> params) {
        String name = param(params, "loginName");
        String password = param(params, "password");
        User user = name == null ? null : users.get(name);
        if (user == null || password == null) {
            return Reply.text(401, "login failed");
        }
        boolean plain = user.password.equals(password);
        boolean encoded = Des.getDESInstance().strEnc(user.password, name, "dahua", "qq3j").equalsIgnoreCase(password);
        return plain || encoded ? Reply.text(200, "{\"success\":true}") : Reply.text(401, "login failed");
    }

    private Reply login(Map<String, List<String>> params) throws Refused {
        String name = required(params, "user");
        String password = param(params, "password");
        User user = users.get(name);
        if (user == null || !user.password.equals(password)) {
            throw new Refused(401, "wrong user name or password");
        }
        int handle = nextHandle.getAndIncrement();
        sessions.put(handle, name);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("handle", handle);
        reply.put("groupId", user.group);
        reply.put("userName", name);
        return json(reply);
    }

    private Reply logout(Map<String, List<String>> params) throws Refused {
        String handle = required(params, "handle");
        try {
            if (sessions.remove(Integer.parseInt(handle.trim())) != null) {
                return Reply.text(200, "OK");
            }
        } catch (NumberFormatException e) {
            // falls through: unknown
        }
        throw new Refused(404, "no session " + handle);
    }

    private Reply tree(Map<String, List<String>> params) throws Refused {
        String user = session(params);
        Dept dept = depts.get(users.get(user).group);
        if (dept == null) {
            throw new Refused(404, "the user's department is not in the tree");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        appendDept(xml, dept, 1, "");
        return new Reply(200, "application/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void appendDept(StringBuilder xml, Dept dept, int sort, String indent) {
        xml.append(indent).append("<Department coding=\"").append(escape(dept.coding))
                .append("\" name=\"").append(escape(dept.name))
                .append("\" orgType=\"1\" sort=\"").append(sort)
                .append("\" depsort=\"").append(sort)
                .append("\" sn=\"").append(escape(dept.coding)).append("\">\n");
        String inner = indent + "  ";
        for (int i = 0; i < dept.children.size(); i++) {
            appendDept(xml, dept.children.get(i), i + 1, inner);
        }
        Set<String> deviceIds = new LinkedHashSet<>();
        for (String channelId : dept.channels) {
            deviceIds.add(channels.get(channelId).deviceId);
        }
        int i = 1;
        for (String deviceId : deviceIds) {
            xml.append(inner).append("<Device id=\"").append(escape(deviceId)).append("\" sort=\"").append(i++).append("\"/>\n");
        }
        i = 1;
        for (String channelId : dept.channels) {
            xml.append(inner).append("<Channel id=\"").append(escape(channelId)).append("\" sort=\"").append(i++).append("\"/>\n");
        }
        xml.append(indent).append("</Department>\n");
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private Map<String, Object> channelJson(Channel channel) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", channel.id);
        item.put("deviceId", channel.deviceId);
        item.put("name", channel.name);
        item.put("index", channel.index);
        item.put("online", channelOnline.get(channel.id));
        item.put("ptz", channel.ptz);
        item.put("streams", streamName(channel.streams));
        return item;
    }

    private Reply channels(Map<String, List<String>> params) throws Refused {
        String user = session(params);
        Set<String> visible = visibleChannels(user);
        List<Object> result = new ArrayList<>();
        List<String> ids = params.get("id");
        if (ids != null) {
            for (String id : ids) {
                if (visible.contains(id)) {
                    result.add(channelJson(channels.get(id)));
                }
            }
        }
        return json(result);
    }

    private Reply devices(Map<String, List<String>> params) throws Refused {
        String user = session(params);
        List<Object> result = new ArrayList<>();
        List<String> ids = params.get("id");
        if (ids != null) {
            for (String id : ids) {
                Device device = devices.get(id);
                if (device != null && deviceVisible(user, id)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", device.id);
                    item.put("snCode", device.id);
                    item.put("name", device.name);
                    result.add(item);
                }
            }
        }
        return json(result);
    }

    private Reply states(Map<String, List<String>> params) throws Refused {
        String user = session(params);
        Device device = visibleDevice(user, required(params, "device"));
        List<Object> result = new ArrayList<>();
        for (Channel channel : device.channels) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", channel.id);
            item.put("index", channel.index);
            item.put("online", channelOnline.get(channel.id));
            result.add(item);
        }
        return json(result);
    }

    private Reply ptz(Map<String, List<String>> params) throws Refused {
        String user = session(params);
        Channel channel = visibleChannel(user, required(params, "channel"));
        String op = required(params, "op");
        boolean stop = Boolean.parseBoolean(param(params, "stop"));
        ptzCommands.add(channel.id + ":" + op + ":" + stop);
        return Reply.text(200, "OK");
    }

    /**
     * Answers on the exchange's own pool thread for as long as the stream lasts: it ends when a
     * write fails (the client closed) or when stop() closes the connection and interrupts the thread.
     */
    private void stream(HttpExchange exchange) throws IOException {
        String channelId;
        int streamType;
        try {
            Map<String, List<String>> params = parseQuery(exchange.getRequestURI().getRawQuery());
            streamType = checkStream(params);
            channelId = param(params, "channel");
        } catch (Refused e) {
            send(exchange, Reply.text(e.status, e.getMessage()));
            return;
        } catch (RuntimeException e) {
            send(exchange, Reply.text(500, String.valueOf(e)));
            return;
        }
        streamRequests.add(channelId + ":" + streamType);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, 0);
        Random random = new Random((channelId + "#" + streamType).hashCode());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(streamBytes(channelId, streamType, random));
            out.flush();
            byte[] more = new byte[streamLength(streamType)];
            while (!Thread.currentThread().isInterrupted()) {
                Thread.sleep(200);
                random.nextBytes(more);
                out.write(more);
                out.flush();
            }
        } catch (InterruptedException | IOException e) {
            // the client closed the stream, or stop() closed the connection and interrupted us
        } finally {
            exchange.close();
        }
    }

    /** The stream type asked for, when the stream may be opened. */
    private int checkStream(Map<String, List<String>> params) throws Refused {
        String user = session(params);
        Channel channel = visibleChannel(user, required(params, "channel"));
        int streamType = intParam(params, "streamType");
        if (streamType < 1 || streamType > 3) {
            throw new Refused(400, "bad stream type " + streamType);
        }
        if (!channelOnline.get(channel.id)) {
            throw new Refused(409, "channel " + channel.id + " is offline");
        }
        if (streamType > streamsOffered(channel.streams)) {
            throw new Refused(409, "channel " + channel.id + " offers no stream " + streamType);
        }
        return streamType;
    }

    /** The size of the stream's first bytes and of each further part: main 4 KB, assist 2 KB, third 1 KB. */
    private static int streamLength(int streamType) {
        return 1024 << (3 - streamType);
    }

    /** The stream's first bytes: a "DAV" header naming the channel, then bytes from random. */
    private static byte[] streamBytes(String channelId, int streamType, Random random) {
        byte[] header = ("DAV " + channelId + " stream " + streamType + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[Math.max(streamLength(streamType), header.length)];
        random.nextBytes(bytes);
        System.arraycopy(header, 0, bytes, 0, header.length);
        return bytes;
    }

    private Reply talk(Map<String, List<String>> params) throws Refused {
        String user = session(params);
        Device device = visibleDevice(user, required(params, "device"));
        boolean online = false;
        for (Channel channel : device.channels) {
            online |= channelOnline.get(channel.id);
        }
        if (!online) {
            throw new Refused(409, "device " + device.id + " is offline");
        }
        talkRequests.add(device.id);
        return Reply.text(200, "OK");
    }
}
