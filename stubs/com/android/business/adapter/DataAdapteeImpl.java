/*
 * Replacement (stand-in) for the platform SDK: a small working SDK that does each call over HTTP
 * against the platform server (the stand-in standin.PlatformServer here), at the address given to
 * initServer. Nothing is answered locally: users, the tree, channel details and states, streams
 * and talks all come from the server. Any refusal or an unreachable server is a BusinessException:
 * its errorCode is the server's HTTP status for a refusal, else one of the ERROR_ codes below.
 */
package com.android.business.adapter;

import com.android.business.entity.ChannelInfo;
import com.android.business.entity.DeviceInfo;
import com.android.business.entity.UserInfo;
import com.android.business.exception.BusinessException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataAdapteeImpl implements DataAdapterInterface {
    /** initServer was not called (or got a bad address). */
    public static final int ERROR_NO_SERVER = 1;
    /** The server could not be reached or its answer could not be read. */
    public static final int ERROR_NETWORK = 2;
    /** The call needs a logged-in session. */
    public static final int ERROR_NOT_LOGGED_IN = 3;
    /** createDataAdapter was given another class name. */
    public static final int ERROR_BAD_ADAPTER = 4;

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 10000;

    private static final DataAdapteeImpl INSTANCE = new DataAdapteeImpl();

    /** "http://ip:port" kept by initServer. */
    private volatile String serverBase;
    /** The session: its handle and the server it lives on (null base = no session). */
    private volatile String sessionBase;
    private volatile int sessionHandle;
    /**
     * The ChannelInfo objects handed out by queryChannels, by channel id, for queryChannelStatus to
     * update (weakly held: the ones the app dropped go; the ones it keeps stay across sessions).
     */
    private final Map<String, List<WeakReference<ChannelInfo>>> handedOut = new HashMap<>();

    public static DataAdapteeImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void createDataAdapter(String className) throws BusinessException {
        if (!DataAdapteeImpl.class.getName().equals(className)) {
            throw new BusinessException(ERROR_BAD_ADAPTER, "no data adapter " + className);
        }
    }

    @Override
    public void initServer(String ip, int port) throws BusinessException {
        if (ip == null || ip.trim().isEmpty() || port <= 0 || port > 65535) {
            throw new BusinessException(ERROR_NO_SERVER, "bad server address " + ip + ":" + port);
        }
        serverBase = "http://" + ip.trim() + ":" + port;
    }

    @Override
    public UserInfo login(String userName, String password, String clientType, String identifyCode, int loginType) throws BusinessException {
        String base = serverBase;
        if (base == null) {
            throw new BusinessException(ERROR_NO_SERVER, "initServer was not called");
        }
        logout();
        JsonObject reply = jsonObject(get(base, "/sdk/login", "user", userName, "password", password,
                "clientType", clientType, "identifyCode", identifyCode, "loginType", String.valueOf(loginType)));
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.setExtandAttributeValue("groupId", reply.get("groupId").getAsString());
            userInfo.setExtandAttributeValue("userName", reply.get("userName").getAsString());
            int handle = reply.get("handle").getAsInt();
            synchronized (this) {
                sessionHandle = handle;
                sessionBase = base;
            }
        } catch (RuntimeException e) {
            throw new BusinessException(ERROR_NETWORK, "bad login answer: " + e);
        }
        return userInfo;
    }

    /** Ends the session, if any. The session ends here even when the server can't be told. */
    @Override
    public void logout() throws BusinessException {
        String base;
        int handle;
        synchronized (this) {
            base = sessionBase;
            handle = sessionHandle;
            sessionBase = null;
            sessionHandle = 0;
        }
        if (base == null) {
            return;
        }
        try {
            get(base, "/sdk/logout", "handle", String.valueOf(handle));
        } catch (BusinessException e) {
            // the server is gone or already forgot the session: it is ended either way
        }
    }

    /** Brings the current states of all the device's channels into the ChannelInfo objects handed out. */
    @Override
    public boolean queryChannelStatus(String deviceSnCode, int channelCount) throws BusinessException {
        String base = requireSession();
        JsonArray states = jsonArray(get(base, "/sdk/states", "handle", String.valueOf(sessionHandle),
                "device", deviceSnCode));
        try {
            synchronized (this) {
                for (JsonElement element : states) {
                    JsonObject state = element.getAsJsonObject();
                    List<WeakReference<ChannelInfo>> held = handedOut.get(state.get("id").getAsString());
                    if (held != null) {
                        ChannelInfo.ChannelState value = state.get("online").getAsBoolean()
                                ? ChannelInfo.ChannelState.Online : ChannelInfo.ChannelState.Offline;
                        for (WeakReference<ChannelInfo> reference : held) {
                            ChannelInfo channelInfo = reference.get();
                            if (channelInfo != null) {
                                channelInfo.setState(value);
                            }
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new BusinessException(ERROR_NETWORK, "bad state answer: " + e);
        }
        return true;
    }

    @Override
    public int getDPSDKEntityHandle() throws BusinessException {
        requireSession();
        return sessionHandle;
    }

    @Override
    public boolean operatePTZ(ChannelInfo.PtzOperation operation, String channelId, int step, boolean isStop) throws BusinessException {
        String base = requireSession();
        get(base, "/sdk/ptz", "handle", String.valueOf(sessionHandle), "channel", channelId,
                "op", operation == null ? "" : operation.name(), "step", String.valueOf(step), "stop", String.valueOf(isStop));
        return true;
    }

    @Override
    public String loadOrgTree() throws BusinessException {
        String base = requireSession();
        return new String(get(base, "/sdk/tree", "handle", String.valueOf(sessionHandle)), StandardCharsets.UTF_8);
    }

    @Override
    public List<ChannelInfo> queryChannels(List<String> channelIds) throws BusinessException {
        String base = requireSession();
        List<ChannelInfo> result = new ArrayList<>();
        if (channelIds == null || channelIds.isEmpty()) {
            return result;
        }
        JsonArray items = jsonArray(get(base, "/sdk/channels", withIds(channelIds, "handle", String.valueOf(sessionHandle))));
        try {
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject();
                ChannelInfo channelInfo = new ChannelInfo();
                String id = item.get("id").getAsString();
                channelInfo.setUuid(id);
                channelInfo.setChnSncode(id);
                channelInfo.setDeviceUuid(item.get("deviceId").getAsString());
                channelInfo.setName(item.get("name").getAsString());
                channelInfo.setIndex(item.get("index").getAsInt());
                channelInfo.setState(item.get("online").getAsBoolean()
                        ? ChannelInfo.ChannelState.Online : ChannelInfo.ChannelState.Offline);
                channelInfo.setStreamType(ChannelInfo.ChannelStreamType.valueOf(item.get("streams").getAsString()));
                channelInfo.setVideoInputInfo(new ChannelInfo.VideoInputInfo(item.get("ptz").getAsBoolean()
                        ? ChannelInfo.CameraType.CameraPtz : ChannelInfo.CameraType.CameraNormal));
                result.add(channelInfo);
            }
        } catch (RuntimeException e) {
            throw new BusinessException(ERROR_NETWORK, "bad channel answer: " + e);
        }
        synchronized (this) {
            for (ChannelInfo channelInfo : result) {
                List<WeakReference<ChannelInfo>> held = handedOut.get(channelInfo.getUuid());
                if (held == null) {
                    held = new ArrayList<>();
                    handedOut.put(channelInfo.getUuid(), held);
                }
                Iterator<WeakReference<ChannelInfo>> it = held.iterator();
                while (it.hasNext()) {
                    if (it.next().get() == null) {
                        it.remove();
                    }
                }
                held.add(new WeakReference<>(channelInfo));
            }
        }
        return result;
    }

    @Override
    public List<DeviceInfo> queryDevices(List<String> deviceIds) throws BusinessException {
        String base = requireSession();
        List<DeviceInfo> result = new ArrayList<>();
        if (deviceIds == null || deviceIds.isEmpty()) {
            return result;
        }
        JsonArray items = jsonArray(get(base, "/sdk/devices", withIds(deviceIds, "handle", String.valueOf(sessionHandle))));
        try {
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject();
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setUuid(item.get("id").getAsString());
                deviceInfo.setSnCode(item.get("snCode").getAsString());
                deviceInfo.setName(item.get("name").getAsString());
                result.add(deviceInfo);
            }
        } catch (RuntimeException e) {
            throw new BusinessException(ERROR_NETWORK, "bad device answer: " + e);
        }
        return result;
    }

    /**
     * For the player stand-in: opens the channel's live stream for the session handle. Its bytes
     * go on until the server ends it (then a read fails or ends) or the caller closes it, which
     * drops the connection. A read waits at most READ_TIMEOUT_MS.
     */
    public InputStream openRealStream(String dpHandle, String cameraId, int streamType) throws BusinessException {
        final HttpURLConnection connection = open(baseForHandle(), "/sdk/stream", "handle",
                dpHandle == null ? "" : dpHandle, "channel", cameraId, "streamType", String.valueOf(streamType));
        try {
            return new FilterInputStream(connection.getInputStream()) {
                @Override
                public void close() {
                    connection.disconnect();
                }
            };
        } catch (IOException e) {
            connection.disconnect();
            throw new BusinessException(ERROR_NETWORK, "platform stream lost: " + e);
        }
    }

    /** For the talk stand-in: asks the platform to open a talk with the device for the session handle. */
    public void requestTalk(String dpHandle, String deviceId) throws BusinessException {
        get(baseForHandle(), "/sdk/talk", "handle", dpHandle == null ? "" : dpHandle, "device", deviceId);
    }

    // ---- helpers ----

    private String requireSession() throws BusinessException {
        String base = sessionBase;
        if (base == null) {
            throw new BusinessException(ERROR_NOT_LOGGED_IN, "not logged in");
        }
        return base;
    }

    /** The session's server, else the one given to initServer. */
    private String baseForHandle() throws BusinessException {
        String base = sessionBase != null ? sessionBase : serverBase;
        if (base == null) {
            throw new BusinessException(ERROR_NO_SERVER, "initServer was not called");
        }
        return base;
    }

    private static String[] withIds(List<String> ids, String... first) {
        String[] params = new String[first.length + 2 * ids.size()];
        System.arraycopy(first, 0, params, 0, first.length);
        for (int i = 0; i < ids.size(); i++) {
            params[first.length + 2 * i] = "id";
            params[first.length + 2 * i + 1] = ids.get(i);
        }
        return params;
    }

    /** GET base+path with the name/value pairs as query; the body of a 200 answer, else BusinessException. */
    private static byte[] get(String base, String path, String... nameValues) throws BusinessException {
        HttpURLConnection connection = open(base, path, nameValues);
        try {
            return readAll(connection.getInputStream());
        } catch (IOException e) {
            throw new BusinessException(ERROR_NETWORK, "platform not reachable at " + base + ": " + e);
        } finally {
            connection.disconnect();
        }
    }

    /** GET base+path with the name/value pairs as query; the connection of a 200 answer, else BusinessException. */
    private static HttpURLConnection open(String base, String path, String... nameValues) throws BusinessException {
        StringBuilder url = new StringBuilder(base).append(path);
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(encode(nameValues[i])).append('=')
                    .append(encode(nameValues[i + 1] == null ? "" : nameValues[i + 1]));
        }
        HttpURLConnection connection = null;
        int code;
        byte[] reason;
        try {
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                return connection;
            }
            reason = readAll(connection.getErrorStream());
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new BusinessException(ERROR_NETWORK, "platform not reachable at " + base + ": " + e);
        }
        connection.disconnect();
        throw new BusinessException(code, "platform refused " + path + ": " + new String(reason, StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject jsonObject(byte[] body) throws BusinessException {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new BusinessException(ERROR_NETWORK, "bad answer: " + e);
        }
    }

    private static JsonArray jsonArray(byte[] body) throws BusinessException {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new BusinessException(ERROR_NETWORK, "bad answer: " + e);
        }
    }
}
