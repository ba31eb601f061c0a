/* Part of the stand-in for the device maker's cloud SDK and cloud servers: the one in-memory state they share,
   the accounts of the sign-in service and the simulated devices (SimDevice), plus the simulated network that
   carries their answers to the app on a thread of its own. Read from the data file stubs/cloud-lan.json (or
   the class-path resource /cloud-lan.json). Used by com.cloudAgent.CloudAgent and
   com.cloudAgent.server.CloudServer; tests reach it through the public static members. */
package com.cloudAgent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class CloudState {

    /** Guards every account, device and link; callbacks to the app are never made while it is held. */
    public static final Object LOCK = new Object();

    /** How long a device takes to join a Wi-Fi network after connect_wifi, and to install new firmware. */
    public static long joinDelayMs = 2000;
    public static long upgradeDelayMs = 3000;

    public static class Account {
        public String uid;
        public String username;
        public String password;
        public String email;
        public boolean emailValidated;
    }

    static final List<CloudAgent> agents = new ArrayList<>();
    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<String, Account> tokens = new LinkedHashMap<>();
    private static final Map<String, SimDevice> devices = new LinkedHashMap<>();
    private static JsonArray accessPoints = new JsonArray();
    private static String phoneNetwork = "";
    private static String latestFirmware = "";
    private static int nextUid;
    private static final List<Runnable> pending = new ArrayList<>();

    private static final ScheduledExecutorService NET = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cloud-sim");
        t.setDaemon(true);
        return t;
    });

    static {
        load();
    }

    private CloudState() {
    }

    /** Puts accounts and devices back as the data file has them, signs every app out and drops its links. */
    public static void reset() {
        synchronized (LOCK) {
            for (SimDevice d : devices.values()) d.cancelTimers();
            for (CloudAgent agent : agents) agent.clearSession();
            pending.clear();
            load();
        }
    }

    private static void load() {
        JsonObject lan = readDataFile();
        accounts.clear();
        tokens.clear();
        devices.clear();
        nextUid = 70001;
        phoneNetwork = lan.get("phone_network").getAsString();
        latestFirmware = lan.get("latest_firmware").getAsString();
        accessPoints = lan.getAsJsonArray("access_points");
        for (JsonElement e : lan.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            Account account = addAccount(a.get("username").getAsString(), a.get("password").getAsString(), a.get("email").getAsString());
            account.emailValidated = a.get("email_vd").getAsBoolean();
        }
        for (JsonElement e : lan.getAsJsonArray("devices")) {
            SimDevice d = new SimDevice(e.getAsJsonObject());
            Account owner = account(SimDevice.str(e.getAsJsonObject(), "owner", ""));
            if (owner != null) d.bind(owner.uid);
            devices.put(d.gid, d);
        }
    }

    private static JsonObject readDataFile() {
        try {
            InputStream in = CloudState.class.getResourceAsStream("/cloud-lan.json");
            if (in == null) in = Files.newInputStream(new File("stubs/cloud-lan.json").toPath());
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the simulated LAN file cloud-lan.json", e);
        }
    }

    // ---- accounts ----

    /** The account whose user name or e-mail address is id (case ignored), or null. */
    public static Account account(String id) {
        synchronized (LOCK) {
            for (Account a : accounts) {
                if (a.username.equalsIgnoreCase(id) || a.email.equalsIgnoreCase(id)) return a;
            }
            return null;
        }
    }

    public static Account accountByUid(String uid) {
        synchronized (LOCK) {
            for (Account a : accounts) {
                if (a.uid.equals(uid)) return a;
            }
            return null;
        }
    }

    /** The account signed in with this token, or null. */
    public static Account accountByToken(String token) {
        synchronized (LOCK) {
            return token == null ? null : tokens.get(token);
        }
    }

    static String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    static void dropToken(String token) {
        tokens.remove(token);
    }

    /** Registers an account; returns null, or the reason it was refused. */
    static String register(String username, String password, String email) {
        if (account(username) != null) return "The user name is already taken.";
        if (account(email) != null) return "The e-mail address is already registered.";
        addAccount(username, password, email);
        return null;
    }

    private static Account addAccount(String username, String password, String email) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.username = username;
        a.password = password;
        a.email = email;
        accounts.add(a);
        return a;
    }

    // ---- devices and the LAN ----

    public static SimDevice device(String gid) {
        synchronized (LOCK) {
            return gid == null ? null : devices.get(gid);
        }
    }

    public static SimDevice deviceByMac(String mac) {
        synchronized (LOCK) {
            for (SimDevice d : devices.values()) {
                if (d.mac.equalsIgnoreCase(mac)) return d;
            }
            return null;
        }
    }

    public static List<SimDevice> devices() {
        synchronized (LOCK) {
            return new ArrayList<>(devices.values());
        }
    }

    /** The devices an account owns or has paired with. */
    public static List<SimDevice> devicesOf(String uid) {
        synchronized (LOCK) {
            List<SimDevice> list = new ArrayList<>();
            for (SimDevice d : devices.values()) {
                if (d.boundTo(uid)) list.add(d);
            }
            return list;
        }
    }

    public static String getPhoneNetwork() {
        synchronized (LOCK) {
            return phoneNetwork;
        }
    }

    /**
     * Moves the phone to another Wi-Fi network (an access point's SSID, or a factory-state device's own
     * "BUZZI-xxxxxx"): local links to devices left behind are lost, and the apps hear of the new neighbours.
     */
    public static void setPhoneNetwork(String ssid) {
        synchronized (LOCK) {
            phoneNetwork = ssid;
            for (CloudAgent agent : agents) agent.dropLostLinks(true);
            neighborsChanged();
            flush();
        }
    }

    static boolean inPhoneLan(SimDevice d) {
        return d != null && d.lan().equals(phoneNetwork);
    }

    static String latestFirmware() {
        return latestFirmware;
    }

    static JsonArray accessPoints() {
        return accessPoints;
    }

    static JsonObject accessPoint(String ssid) {
        for (JsonElement e : accessPoints) {
            if (e.getAsJsonObject().get("ssid").getAsString().equals(ssid)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A device went to another network (or none): links that no longer reach it end without notice. */
    static void networkChanged(SimDevice d) {
        for (CloudAgent agent : agents) agent.dropLostLinks(false);
        neighborsChanged();
    }

    /** The cloud unbinds a device from an account, and tells that account's apps it is gone. */
    public static void unbindFromCloud(SimDevice d, String uid) {
        synchronized (LOCK) {
            d.unbind(uid);
            for (CloudAgent agent : agents) {
                if (uid.equals(agent.mUid)) {
                    pending.add(() -> agent.mCallback.onServiceManagerCallback("device_remove", "del", d.gid));
                }
                agent.dropLostLinks(false);
            }
            flush();
        }
    }

    /** The cloud binds an unowned device to an account. */
    public static void bindFromCloud(SimDevice d, String uid) {
        synchronized (LOCK) {
            d.bind(uid);
        }
    }

    // ---- the simulated network: everything the app hears comes on the thread "cloud-sim" ----

    static void register(CloudAgent agent) {
        synchronized (LOCK) {
            agents.add(agent);
        }
    }

    static void deliver(Runnable r) {
        NET.execute(guard(r));
    }

    static ScheduledFuture<?> later(Runnable r, long delayMs) {
        return NET.schedule(guard(r), delayMs, TimeUnit.MILLISECONDS);
    }

    private static Runnable guard(Runnable r) {
        return () -> {
            try {
                r.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        };
    }

    /** Queues a push, notice or state change to go out after the answer being prepared (see flush). */
    static void queue(Runnable r) {
        pending.add(r);
    }

    /** Sends what was queued, in order. Called with LOCK held, after the answer itself was delivered. */
    static void flush() {
        for (Runnable r : pending) deliver(r);
        pending.clear();
    }

    /** A command from the device to every app linked to it (onReceivedCommand). */
    static void push(SimDevice d, int cmdType, int classes, String cmd, String val) {
        for (CloudAgent agent : agents) {
            int cid = agent.linkCid(d.gid);
            if (cid != 0) {
                CloudAgentCommand command = new CloudAgentCommand().setPid(d.gid).setCmdType(cmdType)
                        .setClasses(classes).setCmd(cmd).setVal(val).setCode(200);
                pending.add(() -> agent.mCallback.onReceivedCommand(d.gid, cid, command));
            }
        }
    }

    /** A device came online on its owner's account: the owner's apps hear of it, then get its status. */
    static void cameOnline(SimDevice d) {
        for (CloudAgent agent : agents) {
            if (agent.mUid != null && d.boundTo(agent.mUid)) {
                JsonObject info = new JsonObject();
                info.addProperty("clientId", d.gid);
                info.addProperty("id", d.mac);
                CloudAgentCommand status = new CloudAgentCommand().setPid(d.gid).setCmdType(2).setClasses(8)
                        .setCmd("get_status").setVal(d.statusJson().toString()).setCode(200);
                pending.add(() -> agent.mCallback.onServiceManagerCallback("device_status", "online", info.toString()));
                pending.add(() -> agent.mCallback.onReceivedCommand(d.gid, -1, status));
            }
        }
    }

    private static void neighborsChanged() {
        for (CloudAgent agent : agents) {
            if (agent.mSsdpMode != 0) pending.add(agent.mCallback::onSsdpNeighborChanged);
        }
    }
}
