/* Part of the stand-in for the device maker's cloud SDK: one simulated Wi-Fi smart plug with IR blaster. It
   answers each command com.eltera.cloud.TLVCommand sends from the state it holds (power, countdown, profile,
   clock, schedules, tasks, scenes, group, PIN, users, Wi-Fi, firmware, IR codes, self tests); what is set is
   what is read back. Every method runs with CloudState.LOCK held. */
package com.cloudAgent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

public class SimDevice {

    public static class Reply {
        public final int code;
        public final String val;

        Reply(int code, String val) {
            this.code = code;
            this.val = val;
        }
    }

    public final String gid;
    public final String mac;
    public final String ip;
    public final String signal;
    public final String country;
    private final String factoryPin;
    /** The maker's customer code: "BUZZILGT..." for a light, "" for a plug. */
    private final String customer;

    /** SSID of the network it joined; "" in factory state, when it serves its own access point. */
    public String network;
    /** uid of the owning account, or null. */
    public String owner;
    /** uid -> key handed out at pairing. */
    public final Map<String, String> userKeys = new LinkedHashMap<>();
    public long boundAt;
    public String pin;
    public String firmware;
    public String power = "off";
    /** name, group, description, model, serial, customer, vendor, more. */
    public JsonObject profile = new JsonObject();
    public long lastPowerOn, lastPowerOff, countdownEnds;
    /** Seconds of power delivered up to the last switch off. */
    public long powerDelivered;
    /** Seconds between the device clock and the real one, and the zone data set with set_time. */
    public long clockOffset;
    public String timezone, identifierCode, daylightSaving, cityCode;
    public final List<JsonObject> ezSchedules = new ArrayList<>();
    public final List<JsonObject> schedules = new ArrayList<>();
    public final List<JsonObject> tasks = new ArrayList<>();
    public final List<JsonObject> scenes = new ArrayList<>();
    /** IR codes sent out, each {key_code, type}. */
    public final List<JsonObject> keyCodes = new ArrayList<>();
    /** Self-test item -> result. */
    public final Map<String, String> tests = new TreeMap<>();
    /** What the cloud keeps for this device (edit_device). */
    public JsonObject cloudInfo = new JsonObject();
    private long proxyBindUntil;
    private int nextId;
    private ScheduledFuture<?> countdownTask;

    SimDevice(JsonObject d) {
        gid = d.get("gid").getAsString();
        mac = d.get("mac").getAsString();
        ip = d.get("ip").getAsString();
        signal = d.get("signal").getAsString();
        country = d.get("country_code").getAsString();
        factoryPin = d.get("pin").getAsString();
        customer = str(d, "customer", "");
        firmware = d.get("firmware").getAsString();
        factory(d.get("model").getAsString());
        network = str(d, "network", "");
        profile.addProperty("name", str(d, "name", lan()));
    }

    private void factory(String model) {
        cancelTimers();
        network = "";
        owner = null;
        userKeys.clear();
        pin = factoryPin;
        power = "off";
        profile = new JsonObject();
        profile.addProperty("name", lan());
        profile.addProperty("group", "");
        profile.addProperty("description", "");
        profile.addProperty("model", model);
        profile.addProperty("serial", mac);
        profile.addProperty("customer", customer);
        profile.addProperty("vendor", "");
        clockOffset = 0;
        timezone = "+00:00";
        identifierCode = "";
        daylightSaving = "0";
        cityCode = "";
        ezSchedules.clear();
        schedules.clear();
        scenes.clear();
        tasks.clear();
        tasks.add(builtInTask("1", "power on", "on"));
        tasks.add(builtInTask("2", "power off", "off"));
        nextId = 3;
        proxyBindUntil = 0;
    }

    private static JsonObject builtInTask(String id, String name, String power) {
        JsonObject step = new JsonObject();
        step.addProperty("power", power);
        JsonArray set = new JsonArray();
        set.add(step);
        JsonObject task = new JsonObject();
        task.addProperty("id", id);
        task.addProperty("name", name);
        task.addProperty("read_only", "true");
        task.add("cmd_set", set);
        return task;
    }

    void cancelTimers() {
        if (countdownTask != null) countdownTask.cancel(false);
        countdownTask = null;
        countdownEnds = 0;
    }

    /** The network it is on: the joined one, or its own access point in factory state. */
    public String lan() {
        return network.isEmpty() ? "BUZZI-" + mac.substring(mac.length() - 6) : network;
    }

    /** On a network with a way to the cloud. */
    public boolean online() {
        return !network.isEmpty();
    }

    public boolean boundTo(String uid) {
        return uid != null && (uid.equals(owner) || userKeys.containsKey(uid));
    }

    void bind(String uid) {
        owner = uid;
        boundAt = System.currentTimeMillis() / 1000;
    }

    void unbind(String uid) {
        if (uid.equals(owner)) owner = null;
        userKeys.remove(uid);
    }

    String pair(String uid) {
        String key = UUID.randomUUID().toString().replace("-", "");
        userKeys.put(uid, key);
        if (owner == null) bind(uid);
        return key;
    }

    // ---- commands ----

    Reply handle(String uid, CloudAgentCommand c) {
        try {
            return answer(uid, c.getCmd(), c.getVal() == null ? "" : c.getVal());
        } catch (RuntimeException e) {
            return reply(400, "result", "bad request: " + e.getMessage());
        }
    }

    private Reply answer(String uid, String cmd, String val) {
        JsonObject in = val.startsWith("{") ? JsonParser.parseString(val).getAsJsonObject() : new JsonObject();
        long now = System.currentTimeMillis();
        switch (cmd) {
            // 1/1 system
            case "get_profile":
                return ok(profileJson());
            case "set_profile":
                mergeProfile(in);
                return ok(profileJson());
            case "get_time":
                return ok(timeJson());
            case "set_time":
                setTime(in);
                return ok(timeJson());
            case "get_multi_cmd": {
                JsonObject out = new JsonObject();
                for (JsonElement name : in.getAsJsonArray("get_multi_cmd")) {
                    Reply r = answer(uid, name.getAsString(), "");
                    out.add(name.getAsString(), JsonParser.parseString(r.val));
                }
                return ok(out);
            }
            case "set_multi_cmd": {
                JsonObject set = in.getAsJsonObject("set_multi_cmd");
                JsonObject out = new JsonObject();
                if (set.has("set_profile")) mergeProfile(set.getAsJsonObject("set_profile"));
                if (set.has("set_time")) {
                    setTime(set.getAsJsonObject("set_time"));
                    out.add("set_time", timeJson());
                }
                if (set.has("set_power")) setPower(set.getAsJsonObject("set_power"));
                out.add("set_profile", profileJson());
                JsonObject p = new JsonObject();
                p.addProperty("power", power);
                p.addProperty("countdown", countdownLeft());
                out.add("set_power", p);
                return ok(out);
            }
            case "check_firmware": {
                JsonObject out = new JsonObject();
                out.addProperty("version", firmware);
                if (newer(CloudState.latestFirmware(), firmware)) out.addProperty("new_version", CloudState.latestFirmware());
                return ok(out);
            }
            case "upgrade_firmware": {
                String version = str(in, "new_version", "");
                if (!version.equals(CloudState.latestFirmware()) || !newer(version, firmware)) return reply(400, "result", "no such firmware");
                CloudState.later(() -> {
                    synchronized (CloudState.LOCK) {
                        firmware = version;
                        JsonObject result = new JsonObject();
                        result.addProperty("deviceName", str(profile, "name", ""));
                        result.addProperty("fw_version", version);
                        CloudState.push(this, 1, 1, "fw_upgrade_result", result.toString());
                        CloudState.flush();
                    }
                }, CloudState.upgradeDelayMs);
                return reply(200, "new_version", version);
            }
            case "get_dev_info": {
                JsonObject ap = CloudState.accessPoint(network);
                JsonObject out = new JsonObject();
                for (String key : new String[]{"model", "customer", "serial", "vendor"}) out.addProperty(key, str(profile, key, ""));
                out.addProperty("version", firmware);
                out.addProperty("mac", mac);
                out.addProperty("wan_ip", ap == null ? "" : str(ap, "wan_ip", ""));
                out.addProperty("lan_ip", ip);
                out.addProperty("country_code", country);
                out.addProperty("eeprom_status", "OK");
                out.addProperty("CA_status", "OK");
                out.addProperty("CA_info", "");
                return ok(out);
            }
            case "reboot":
                cancelTimers();
                return ok(new JsonObject());
            case "reset_default":
                factory(str(profile, "model", ""));
                CloudState.networkChanged(this);
                return ok(new JsonObject());
            case "test_cmd": {
                String item = str(in, "item", "");
                String result;
                switch (item) {
                    case "1": setPower("on"); result = "OK"; break;    // relay on
                    case "2": setPower("off"); result = "OK"; break;   // relay off
                    case "3": result = "OK"; break;                    // LED
                    case "4": result = "OK"; break;                    // IR transmitter
                    case "5": result = online() ? "OK" : "NG"; break;  // Wi-Fi link
                    default: result = "NG"; break;
                }
                tests.put(item, result);
                return reply(200, "result", result);
            }
            case "test_report": {
                StringBuilder report = new StringBuilder();
                for (Map.Entry<String, String> e : tests.entrySet()) {
                    report.append(report.length() == 0 ? "" : ", ").append("item ").append(e.getKey()).append(": ").append(e.getValue());
                }
                return reply(200, "result", report.length() == 0 ? "no test run" : report.toString());
            }
            // 1/3 users
            case "get_pin":
                return reply(200, "pin", pin);
            case "set_pin":
                if (str(in, "pin", "").isEmpty()) return reply(400, "result", "empty pin");
                pin = str(in, "pin", "");
                return reply(200, "pin", pin);
            case "del_user": {
                String id = str(in, "id", "");
                if (userKeys.remove(id) == null) return reply(404, "result", "no such user");
                return reply(200, "id", id);
            }
            case "unbind": {
                String id = str(in, "id", "");
                if (!boundTo(id)) return reply(404, "result", "no such user");
                unbind(id);
                return reply(200, "id", id);
            }
            case "list_user_detail": {
                JsonArray users = new JsonArray();
                Set<String> uids = new LinkedHashSet<>();
                if (owner != null) uids.add(owner);
                uids.addAll(userKeys.keySet());
                for (String id : uids) {
                    CloudState.Account a = CloudState.accountByUid(id);
                    JsonObject user = new JsonObject();
                    user.addProperty("id", id);
                    user.addProperty("name", a == null ? "" : a.username);
                    user.addProperty("role", id.equals(owner) ? "owner" : "user");
                    users.add(user);
                }
                JsonObject out = new JsonObject();
                out.add("user", users);
                return ok(out);
            }
            case "enable_proxy_bind":
                proxyBindUntil = now + Long.parseLong(str(in, "timer", "180")) * 1000;
                return reply(200, "result", "success");
            case "proxy_bind": {
                if (now > proxyBindUntil) return reply(200, "result", "proxy bind not enabled");
                String user = str(in, "user", uid);
                if (in.has("device")) {
                    for (JsonElement id : in.getAsJsonArray("device")) {
                        SimDevice d = CloudState.device(id.getAsString());
                        if (d != null && d.owner == null && user != null) d.bind(user);
                    }
                }
                proxyBindUntil = 0;
                return reply(200, "result", "success");
            }
            case "get_neighbor": {
                JsonArray list = new JsonArray();
                for (SimDevice d : CloudState.devices()) {
                    if (d == this) continue;
                    JsonObject n = new JsonObject();
                    n.addProperty("id", d.gid);
                    n.addProperty("uid", d.owner == null ? "" : d.owner);
                    n.addProperty("name", str(d.profile, "name", "").isEmpty() ? d.lan() : str(d.profile, "name", ""));
                    n.addProperty("type", "BUZZI");
                    n.addProperty("state", d.owner == null ? "unbind" : "bind");
                    n.addProperty("signal", d.signal);
                    list.add(n);
                }
                JsonObject out = new JsonObject();
                out.add("neighbor", list);
                return ok(out);
            }
            // 1/8 Wi-Fi
            case "scan_wifi":
            case "scan_list": {
                JsonArray list = new JsonArray();
                for (JsonElement e : CloudState.accessPoints()) {
                    JsonObject ap = new JsonObject();
                    for (String key : new String[]{"ssid", "security", "signal"}) ap.addProperty(key, str(e.getAsJsonObject(), key, ""));
                    list.add(ap);
                }
                JsonObject out = new JsonObject();
                out.add("wifi_ap", list);
                return ok(out);
            }
            case "connect_wifi": {
                JsonObject wanted = in.getAsJsonObject("wifi_ap");
                String ssid = str(wanted, "ssid", "");
                JsonObject ap = CloudState.accessPoint(ssid);
                if (ap == null) return reply(404, "result", "network not found");
                if (!"open".equals(str(ap, "security", "")) && !str(ap, "password", "").equals(str(wanted, "password", ""))) {
                    return reply(401, "result", "wrong password");
                }
                String account = uid != null ? uid : CloudState.accountByUid(str(wanted, "uid", "")) != null ? str(wanted, "uid", "") : null;
                CloudState.later(() -> {
                    synchronized (CloudState.LOCK) {
                        network = ssid;
                        if (account != null && !account.equals(owner)) bind(account);
                        CloudState.networkChanged(this);
                        CloudState.cameOnline(this);
                        CloudState.flush();
                    }
                }, CloudState.joinDelayMs);
                return reply(202, "ssid", ssid);
            }
            case "wifi_reset":
                CloudState.queue(() -> {
                    synchronized (CloudState.LOCK) {
                        network = "";
                        CloudState.networkChanged(this);
                        CloudState.flush();
                    }
                });
                return ok(new JsonObject());
            // 2/5 and 2/8 switch
            case "power":
                if (!val.equals("on") && !val.equals("off")) return reply(400, "result", "power is on or off");
                setPower(val);
                return new Reply(200, power);
            case "set_power": {
                setPower(in);
                JsonObject out = new JsonObject();
                out.addProperty("power", in.has("countdown") ? str(in, "power", "") : power);
                if (in.has("countdown")) out.addProperty("countdown", countdownLeft());
                return ok(out);
            }
            case "get_status":
                return ok(statusJson());
            // 47/0 schedules
            case "add_schedule": {
                JsonObject s = in.deepCopy();
                s.addProperty("id", String.valueOf(nextId++));
                s.addProperty("revision", "1");
                schedules.add(s);
                return reply(200, "id", str(s, "id", ""));
            }
            case "edit_schedule": {
                JsonObject old = find(schedules, "id", str(in, "id", ""));
                if (old == null) return reply(404, "result", "no such schedule");
                JsonObject s = in.deepCopy();
                s.addProperty("revision", String.valueOf(Integer.parseInt(str(old, "revision", "0")) + 1));
                schedules.set(schedules.indexOf(old), s);
                return reply(200, "id", str(s, "id", ""));
            }
            case "delete_schedule":
                for (JsonElement id : in.getAsJsonArray("id")) schedules.remove(find(schedules, "id", id.getAsString()));
                return ok(in);
            case "get_schedule": {
                String id = str(in, "id", "all");
                JsonArray list = new JsonArray();
                for (JsonObject s : schedules) {
                    if (id.equals("all") || id.equals(str(s, "id", ""))) list.add(s);
                }
                return new Reply(200, list.toString());
            }
            case "get_schedule_list": {
                JsonArray list = new JsonArray();
                for (JsonObject s : schedules) list.add(pick(s, "id", "name", "enable"));
                return new Reply(200, list.toString());
            }
            // 49/0 tasks
            case "get_task_list": {
                JsonArray list = new JsonArray();
                for (JsonObject t : tasks) list.add(pick(t, "id", "name", "read_only"));
                JsonObject out = new JsonObject();
                out.add("task", list);
                return ok(out);
            }
            case "get_task": {
                String id = str(in, "task_id", "all");
                JsonArray list = new JsonArray();
                for (JsonObject t : tasks) {
                    if (id.equals("all") || id.equals(str(t, "id", ""))) list.add(t);
                }
                if (list.size() == 0) return reply(404, "result", "no such task");
                JsonObject out = new JsonObject();
                out.add("task", list);
                return ok(out);
            }
            case "add_task": {
                JsonObject t = in.deepCopy();
                t.addProperty("id", String.valueOf(nextId++));
                tasks.add(t);
                return reply(200, "task_id", str(t, "id", ""));
            }
            // 53/0 group, scenes, easy schedules
            case "set_group_name":
                profile.addProperty("group", str(in, "group", ""));
                return reply(200, "group", str(profile, "group", ""));
            case "get_group_name":
                return reply(200, "group", str(profile, "group", ""));
            case "group_cmd":
                if (!str(in, "group", "").equals(str(profile, "group", ""))) return reply(404, "result", "not in this group");
                if (!runTask(str(in, "task_id", ""))) return reply(404, "result", "no such task");
                return ok(in);
            case "add_scene": {
                JsonObject s = new JsonObject();
                s.addProperty("id", String.valueOf(nextId++));
                s.addProperty("name", str(in, "scene", ""));
                s.addProperty("task", str(in, "task", ""));
                scenes.add(s);
                return reply(200, "id", str(s, "id", ""));
            }
            case "del_scene": {
                boolean removed = false;
                for (Iterator<JsonObject> it = scenes.iterator(); it.hasNext(); ) {
                    if (str(it.next(), "name", "").equals(str(in, "scene", ""))) {
                        it.remove();
                        removed = true;
                    }
                }
                return removed ? ok(in) : reply(404, "result", "no such scene");
            }
            case "set_scene_task": {
                JsonObject s = find(scenes, "id", str(in, "id", ""));
                if (s == null) return reply(404, "result", "no such scene");
                s.addProperty("name", str(in, "scene", ""));
                s.addProperty("task", str(in, "task", ""));
                return ok(s);
            }
            case "get_scene_list": {
                Set<String> names = new LinkedHashSet<>();
                for (JsonObject s : scenes) names.add(str(s, "name", ""));
                JsonArray list = new JsonArray();
                for (String name : names) list.add(name);
                JsonObject out = new JsonObject();
                out.add("scene", list);
                return ok(out);
            }
            case "get_scene_detail": {
                JsonArray list = new JsonArray();
                for (JsonObject s : scenes) list.add(s);
                JsonObject out = new JsonObject();
                out.add("scene", list);
                return ok(out);
            }
            case "exec_scene": {
                JsonObject s = find(scenes, "name", str(in, "scene", ""));
                if (s == null) return reply(404, "result", "no such scene");
                if (!runTask(str(s, "task", ""))) return reply(404, "result", "no such task");
                return ok(in);
            }
            case "get_ezSchedule": {
                JsonArray list = new JsonArray();
                for (JsonObject e : ezSchedules) list.add(e);
                JsonObject out = new JsonObject();
                out.add("ezSchedule", list);
                return ok(out);
            }
            case "set_ezSchedule": {
                JsonObject e = pick(in, "name", "type", "action", "time", "weekday");
                e.addProperty("id", String.valueOf(nextId++));
                // One schedule a name, but for a plug's list of device schedules (auto on/off, up to three
                // under one name), which the app deletes by name and sets anew whole.
                if (customer.startsWith("BUZZILGT") || !str(e, "type", "").equals("device"))
                    ezSchedules.removeIf(old -> str(old, "name", "").equals(str(e, "name", "")));
                ezSchedules.add(e);
                return ok(e);
            }
            case "del_ezSchedule":
                ezSchedules.removeIf(e -> str(e, "name", "").equals(str(in, "name", "")));
                return ok(in);
            // 8/8 IR
            case "key_code":
                if (str(in, "key_code", "").isEmpty()) return reply(400, "result", "empty key code");
                keyCodes.add(pick(in, "key_code", "type"));
                return ok(in);
            case "key_learn": {
                // The code an NEC remote sends for this key number (address 0): address, ~address, key, ~key.
                int key = Integer.parseInt(str(in, "key", ""));
                JsonObject out = new JsonObject();
                out.addProperty("key", str(in, "key", ""));
                out.addProperty("keycode", String.format("00FF%02X%02X", key & 0xFF, ~key & 0xFF));
                return ok(out);
            }
            default:
                return reply(400, "result", "unknown command " + cmd);
        }
    }

    // ---- state ----

    private void setPower(String value) {
        if (!value.equals("on") && !value.equals("off")) throw new IllegalArgumentException("power is on or off");
        if (value.equals(power)) return;
        power = value;
        if (value.equals("on")) lastPowerOn = System.currentTimeMillis() / 1000;
        else {
            lastPowerOff = System.currentTimeMillis() / 1000;
            powerDelivered += lastPowerOff - lastPowerOn;
        }
        JsonObject p = new JsonObject();
        p.addProperty("power", power);
        CloudState.push(this, 2, 8, "set_power", p.toString());
    }

    /** {power} switches now; {power, countdown} switches to power after countdown seconds (0 cancels). */
    private void setPower(JsonObject in) {
        String value = str(in, "power", "");
        if (!in.has("countdown")) {
            setPower(value);
            return;
        }
        if (!value.equals("on") && !value.equals("off")) throw new IllegalArgumentException("power is on or off");
        long seconds = Long.parseLong(str(in, "countdown", "0"));
        cancelTimers();
        if (seconds > 0) {
            countdownEnds = System.currentTimeMillis() + seconds * 1000;
            countdownTask = CloudState.later(() -> {
                synchronized (CloudState.LOCK) {
                    countdownTask = null;
                    countdownEnds = 0;
                    setPower(value);
                    CloudState.flush();
                }
            }, seconds * 1000);
        }
    }

    private String countdownLeft() {
        return countdownEnds == 0 ? "0" : String.valueOf(Math.max(0, (countdownEnds - System.currentTimeMillis() + 999) / 1000));
    }

    private boolean runTask(String taskId) {
        JsonObject task = find(tasks, "id", taskId);
        if (task == null) return false;
        for (JsonElement step : task.getAsJsonArray("cmd_set")) {
            if (step.isJsonObject() && step.getAsJsonObject().has("power")) setPower(str(step.getAsJsonObject(), "power", ""));
        }
        return true;
    }

    private void mergeProfile(JsonObject in) {
        for (Map.Entry<String, JsonElement> e : in.entrySet()) profile.add(e.getKey(), e.getValue().deepCopy());
    }

    private void setTime(JsonObject in) {
        if (in.has("timestamp")) clockOffset = Long.parseLong(str(in, "timestamp", "")) - System.currentTimeMillis() / 1000;
        timezone = str(in, "timezone", timezone);
        identifierCode = str(in, "identifier_code", identifierCode);
        daylightSaving = str(in, "daylight_saving", daylightSaving);
        cityCode = str(in, "city_code", cityCode);
    }

    JsonObject profileJson() {
        JsonObject p = profile.deepCopy();
        p.addProperty("power_status", power);
        p.addProperty("power_countdown", countdownLeft());
        long now = System.currentTimeMillis() / 1000;
        p.addProperty("power_delivery", String.valueOf(powerDelivered + (power.equals("on") ? now - lastPowerOn : 0)));
        p.addProperty("last_power_on", gmt(lastPowerOn));
        p.addProperty("last_power_off", gmt(lastPowerOff));
        CloudState.Account a = owner == null ? null : CloudState.accountByUid(owner);
        if (a != null) p.addProperty("owner_uname", a.username);
        return p;
    }

    JsonObject timeJson() {
        JsonObject t = new JsonObject();
        t.addProperty("type", "manual");
        t.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + clockOffset));
        t.addProperty("timezone", timezone);
        t.addProperty("identifier_code", identifierCode);
        t.addProperty("daylight_saving", daylightSaving);
        t.addProperty("city_code", cityCode);
        return t;
    }

    JsonObject statusJson() {
        JsonObject s = new JsonObject();
        s.addProperty("identifier", mac);
        s.addProperty("status", power);
        s.addProperty("power", power);
        s.addProperty("group", str(profile, "group", ""));
        s.addProperty("brightness", "0");
        s.addProperty("temperature", "0");
        s.addProperty("pid", gid);
        s.add("schedule_on", ezTime("on"));
        s.add("schedule_off", ezTime("off"));
        return s;
    }

    /** The first device easy schedule switching to action, as {id, hour, min}; id "0" when there is none. */
    private JsonObject ezTime(String action) {
        JsonObject t = new JsonObject();
        t.addProperty("id", "0");
        t.addProperty("hour", "0");
        t.addProperty("min", "0");
        for (JsonObject e : ezSchedules) {
            String[] time = str(e, "time", "").split(":");
            if (str(e, "type", "").equals("device") && str(e, "action", "").equals(action) && time.length == 2) {
                t.addProperty("id", str(e, "id", "0"));
                t.addProperty("hour", String.valueOf(Integer.parseInt(time[0])));
                t.addProperty("min", String.valueOf(Integer.parseInt(time[1])));
                break;
            }
        }
        return t;
    }

    // ---- helpers ----

    private static Reply ok(JsonElement val) {
        return new Reply(200, val.toString());
    }

    private static Reply reply(int code, String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return new Reply(code, o.toString());
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (str(o, key, "").equals(value)) return o;
        }
        return null;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) o.add(key, from.get(key).deepCopy());
        }
        return o;
    }

    /** Seconds since the epoch as the device reports a switch, "yyyy/MM/dd HH:mm:ss" in GMT; "NULL" for none yet. */
    private static String gmt(long seconds) {
        if (seconds == 0) return "NULL";
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(seconds * 1000));
    }

    /** Dotted version a is later than b ("1.0.10" > "1.0.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return def;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
