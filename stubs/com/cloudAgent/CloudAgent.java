/* Stand-in for the device maker's SDK class com.cloudAgent.CloudAgent: sign-in to the cloud, LAN discovery,
   local and remote links to devices, pairing and commands. It works on the simulated accounts and devices of
   CloudState instead of a network; every callback comes later on CloudState's thread "cloud-sim". */
package com.cloudAgent;

import android.util.Log;

import com.bee.Peer;
import com.bee.callback.ConnectCallback;
import com.bee.callback.DisconnectCallback;
import com.bee.callback.LoginCallback;
import com.bee.callback.LogoutCallback;
import com.bee.callback.RegistrationCallback;
import com.bee.callback.RemoveDeviceCallback;
import com.bee.callback.ResetPasswordCallback;
import com.cloudAgent.callback.AuthenticationCallback;
import com.cloudAgent.callback.CloudAgentCallback;
import com.cloudAgent.callback.SendCommandCallback;
import com.cloudAgent.callback.UserParingCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class CloudAgent {

    private static final String TAG = "CloudAgent";

    /** Connection error codes (see getDescription). */
    static final int ERR_OTHER_CLIENT = 1, ERR_ALREADY = 2, ERR_NOT_IN_LAN = 3, ERR_OFFLINE = 4, ERR_SIGNED_OUT = 5,
            ERR_NOT_CONNECTED = 6, ERR_LINK_LOST = 7;

    /** Link status bits of getConnectionStatusAll. */
    private static final int REMOTE_CONNECTING = 0x01, REMOTE_CONNECTED = 0x02, LOCAL_CONNECTING = 0x10, LOCAL_CONNECTED = 0x20;

    private static class Link {
        int cid;
        boolean localPending;
        boolean remote;
        boolean remotePending;
    }

    final CloudAgentCallback mCallback;
    int mSsdpMode = 3;
    String mUid;
    private String mToken;
    private final Map<String, Link> mLinks = new LinkedHashMap<>();
    private int mNextCid = 1;
    private int mNextSerial = 1;

    public CloudAgent(CloudAgentCallback callback) {
        mCallback = callback;
        CloudState.register(this);
    }

    /* The simulated devices answer at once, and there is no real server, so these settings are only logged. */

    public void setRequestTimeout(int timeoutMs) {
        Log.d(TAG, "request timeout " + timeoutMs + " ms");
    }

    public String getRememberableVersion() {
        return "CloudAgent stand-in 1.0";
    }

    public void setCloudServerUrl(String url) {
        Log.d(TAG, "cloud server " + url);
    }

    public void setService(String apiKey, String apiSecret) {
        Log.d(TAG, "service key " + apiKey);
    }

    public void ssdpEnable(int mode) {
        synchronized (CloudState.LOCK) {
            mSsdpMode = mode;
        }
    }

    public void setMobileInfo(String androidId, String packageName) {
        Log.d(TAG, "mobile " + androidId + ", " + packageName);
    }

    // ---- account ----

    public void login(final String loginId, final String password, final LoginCallback callback) {
        CloudState.deliver(() -> {
            LoginCallback.LoginResponse response = null;
            boolean wasSignedIn;
            synchronized (CloudState.LOCK) {
                wasSignedIn = mToken != null;
                CloudState.Account a = CloudState.account(loginId);
                if (a != null && a.password.equals(password)) {
                    if (mToken != null) CloudState.dropToken(mToken);
                    mToken = CloudState.newToken(a);
                    mUid = a.uid;
                    response = new LoginCallback.LoginResponse();
                    response.uid = a.uid;
                    response.username = a.username;
                    response.email = a.email;
                    response.mobile = "";
                    response.token = mToken;
                    response.email_vd = a.emailValidated;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    response.expiration = format.format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
                }
            }
            if (response == null) {
                callback.onFailure(loginId, 401);
            } else {
                callback.onSuccess(loginId, response);
                if (!wasSignedIn) mCallback.onMqttStatusChanged(true);
            }
        });
    }

    public void logout(final LogoutCallback callback) {
        CloudState.deliver(() -> {
            boolean wasSignedIn;
            synchronized (CloudState.LOCK) {
                wasSignedIn = mToken != null;
                if (mToken != null) CloudState.dropToken(mToken);
                mToken = null;
                mUid = null;
                for (Link l : mLinks.values()) l.remote = false;
                removeEmptyLinks();
            }
            callback.onCompleted();
            if (wasSignedIn) mCallback.onMqttStatusChanged(false);
        });
    }

    public String getUid() {
        synchronized (CloudState.LOCK) {
            return mUid == null ? "" : mUid;
        }
    }

    public void userRegistrationByEmail(final String userName, final String password, final String email, String type,
                                        final RegistrationCallback callback) {
        CloudState.deliver(() -> {
            String refused;
            String uid = null;
            synchronized (CloudState.LOCK) {
                refused = CloudState.register(userName, password, email);
                if (refused == null) uid = CloudState.account(userName).uid;
            }
            if (refused == null) callback.onSuccess(userName, uid);
            else callback.onFailure(userName, 409, refused);
        });
    }

    public void resetPassword(final String userName, final String email, final ResetPasswordCallback callback) {
        CloudState.deliver(() -> {
            CloudState.Account a = CloudState.account(email != null ? email : userName);
            if (a != null) callback.onSuccess(a.username, a.email);
            else callback.onFailure(userName, email, 404, "No account uses this e-mail address.");
        });
    }

    // ---- LAN and links ----

    public List<Peer> getPeerListInCurrentLAN() {
        List<Peer> peers = new ArrayList<>();
        synchronized (CloudState.LOCK) {
            if (mSsdpMode == 0) return peers;
            for (SimDevice d : CloudState.devices()) {
                if (CloudState.inPhoneLan(d)) {
                    Link l = mLinks.get(d.gid);
                    peers.add(new Peer(d.gid, d.mac, d.ip, "BUZZI", l == null ? 0 : l.cid));
                }
            }
        }
        return peers;
    }

    public List<Peer> getConnectedPeerList() {
        List<Peer> peers = new ArrayList<>();
        synchronized (CloudState.LOCK) {
            for (Map.Entry<String, Link> e : mLinks.entrySet()) {
                SimDevice d = CloudState.device(e.getKey());
                if (d == null) continue;
                if (e.getValue().cid > 0) peers.add(new Peer(d.gid, d.mac, d.ip, "BUZZI", e.getValue().cid));
                if (e.getValue().remote) peers.add(new Peer(d.gid, d.mac, d.ip, "BUZZI", -1));
            }
        }
        return peers;
    }

    public void connect(String peerId, ConnectCallback callback) {
        synchronized (CloudState.LOCK) {
            if (CloudState.inPhoneLan(CloudState.device(peerId))) localConnect(peerId, callback);
            else remoteConnect(peerId, callback);
        }
    }

    public void localConnect(final String peerId, final ConnectCallback callback) {
        synchronized (CloudState.LOCK) {
            Link l = link(peerId);
            final int error = l.cid > 0 || l.localPending ? ERR_ALREADY
                    : !CloudState.inPhoneLan(CloudState.device(peerId)) ? ERR_NOT_IN_LAN : 0;
            if (error == 0) l.localPending = true;
            removeEmptyLinks();
            CloudState.deliver(() -> {
                int cid = 0;
                synchronized (CloudState.LOCK) {
                    if (error == 0) {
                        l.localPending = false;
                        if (CloudState.inPhoneLan(CloudState.device(peerId))) {
                            cid = l.cid = mNextCid++;
                            mLinks.put(peerId, l);
                        }
                        removeEmptyLinks();
                    }
                }
                if (cid > 0) callback.onSuccess(peerId, cid);
                else callback.onFailure(peerId, error == 0 ? ERR_NOT_IN_LAN : error);
            });
        }
    }

    public void remoteConnect(final String peerId, final ConnectCallback callback) {
        synchronized (CloudState.LOCK) {
            Link l = link(peerId);
            final int error = remoteError(peerId, l);
            if (error == 0) l.remotePending = true;
            removeEmptyLinks();
            CloudState.deliver(() -> {
                int result = error;
                synchronized (CloudState.LOCK) {
                    if (error == 0) {
                        l.remotePending = false;
                        result = remoteError(peerId, l);
                        if (result == 0) {
                            l.remote = true;
                            mLinks.put(peerId, l);
                        }
                        removeEmptyLinks();
                    }
                }
                if (result == 0) callback.onSuccess(peerId, -1);
                else callback.onFailure(peerId, result);
            });
        }
    }

    private int remoteError(String peerId, Link l) {
        SimDevice d = CloudState.device(peerId);
        if (l.remote || l.remotePending) return ERR_ALREADY;
        if (mToken == null) return ERR_SIGNED_OUT;
        if (d == null || !d.online() || !d.boundTo(mUid)) return ERR_OFFLINE;
        return 0;
    }

    public void disconnectAll(final String peerId, final DisconnectCallback callback) {
        synchronized (CloudState.LOCK) {
            Link l = mLinks.remove(peerId);
            final boolean linked = l != null && (l.cid > 0 || l.remote);
            final int cid = l != null && l.cid > 0 ? l.cid : -1;
            if (callback != null) {
                CloudState.deliver(() -> {
                    if (linked) callback.onSuccess(peerId, cid);
                    else callback.onFailure(peerId, cid, ERR_NOT_CONNECTED);
                });
            }
        }
    }

    public void disconnectRemote(final String peerId, final DisconnectCallback callback) {
        synchronized (CloudState.LOCK) {
            Link l = mLinks.get(peerId);
            final boolean linked = l != null && l.remote;
            if (linked) l.remote = false;
            removeEmptyLinks();
            if (callback != null) {
                CloudState.deliver(() -> {
                    if (linked) callback.onSuccess(peerId, -1);
                    else callback.onFailure(peerId, -1, ERR_NOT_CONNECTED);
                });
            }
        }
    }

    public int getConnectionStatusAll(String peerId) {
        synchronized (CloudState.LOCK) {
            Link l = mLinks.get(peerId);
            if (l == null) return 0;
            return (l.remotePending ? REMOTE_CONNECTING : 0) | (l.remote ? REMOTE_CONNECTED : 0)
                    | (l.localPending ? LOCAL_CONNECTING : 0) | (l.cid > 0 ? LOCAL_CONNECTED : 0);
        }
    }

    public int getConnectionNumber(String peerId) {
        synchronized (CloudState.LOCK) {
            Link l = mLinks.get(peerId);
            return l == null ? 0 : (l.cid > 0 ? 1 : 0) + (l.remote ? 1 : 0);
        }
    }

    public boolean getMqttStatus() {
        synchronized (CloudState.LOCK) {
            return mToken != null;
        }
    }

    public String getDescription(int code) {
        switch (code) {
            case 0: return "Success";
            case ERR_OTHER_CLIENT: return "The device is connected by another client";
            case ERR_ALREADY: return "Already connected";
            case ERR_NOT_IN_LAN: return "The device is not in the local network";
            case ERR_OFFLINE: return "The device is offline or not bound to this account";
            case ERR_SIGNED_OUT: return "Not signed in";
            case ERR_NOT_CONNECTED: return "Not connected to the device";
            case ERR_LINK_LOST: return "Connection lost";
            case 200: return "OK";
            case 202: return "Accepted";
            case 400: return "Bad request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not found";
            case 409: return "Conflict";
            default: return "Unknown error " + code;
        }
    }

    public void removeDeviceFromCloud(final String mac, final RemoveDeviceCallback callback) {
        synchronized (CloudState.LOCK) {
            SimDevice d = CloudState.deviceByMac(mac);
            final int error = mToken == null ? 401 : d == null || !d.boundTo(mUid) ? 404 : 0;
            CloudState.deliver(() -> {
                if (error == 0) callback.onSuccess(mac);
                else callback.onFailure(mac, error, String.valueOf(error));
            });
            if (error == 0) CloudState.unbindFromCloud(d, mUid);
        }
    }

    // ---- pairing and commands ----

    public void userParing(final String uid, final String gid, final String pin, final UserParingCallback callback) {
        synchronized (CloudState.LOCK) {
            SimDevice d = CloudState.device(gid);
            final int error = d == null ? 404 : !d.pin.equals(pin) ? 401 : 0;
            final String key = error == 0 ? d.pair(uid) : null;
            CloudState.deliver(() -> {
                if (error == 0) callback.onSuccess(uid, gid, pin, key);
                else callback.onFailure(uid, gid, pin, String.valueOf(error), error);
            });
        }
    }

    public void authentication(final String uid, final String gid, final String userKey, final AuthenticationCallback callback) {
        synchronized (CloudState.LOCK) {
            SimDevice d = CloudState.device(gid);
            final boolean known = d != null && userKey != null && userKey.equals(d.userKeys.get(uid));
            final String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            CloudState.deliver(() -> {
                if (known) callback.onSuccess(uid, gid, userKey, nonce);
                else callback.onFailure(uid, gid, userKey, 401);
            });
        }
    }

    public void sendCommand(final String peerId, final CloudAgentCommand command, final SendCommandCallback callback) {
        synchronized (CloudState.LOCK) {
            command.setSerial(mNextSerial++);
            Link l = mLinks.get(peerId);
            SimDevice d = CloudState.device(peerId);
            if (l == null || (l.cid == 0 && !l.remote) || d == null) {
                CloudAgentCommand error = answer(command, ERR_NOT_CONNECTED, null);
                CloudState.deliver(() -> callback.onError(peerId, error, ERR_NOT_CONNECTED));
                return;
            }
            SimDevice.Reply reply = d.handle(mUid, command);
            CloudAgentCommand response = answer(command, reply.code, reply.val);
            CloudState.deliver(() -> callback.onSendOut(peerId, command));
            CloudState.deliver(() -> callback.onResponse(peerId, response));
            CloudState.flush();
        }
    }

    private static CloudAgentCommand answer(CloudAgentCommand command, int code, String val) {
        return new CloudAgentCommand().setPid(command.getPid()).setCmdType(command.getCmdType()).setClasses(command.getClasses())
                .setCmd(command.getCmd()).setVal(val).setNonce(null).setSerial(command.getSerial()).setCode(code);
    }

    // ---- used by CloudState ----

    private Link link(String peerId) {
        Link l = mLinks.get(peerId);
        if (l == null) {
            l = new Link();
            mLinks.put(peerId, l);
        }
        return l;
    }

    private void removeEmptyLinks() {
        for (Iterator<Link> it = mLinks.values().iterator(); it.hasNext(); ) {
            Link l = it.next();
            if (l.cid == 0 && !l.localPending && !l.remote && !l.remotePending) it.remove();
        }
    }

    /** cid of the link a device push comes over: the local one, -1 for the remote one, 0 when none. */
    int linkCid(String peerId) {
        Link l = mLinks.get(peerId);
        return l == null ? 0 : l.cid > 0 ? l.cid : l.remote ? -1 : 0;
    }

    /** Ends links that no longer reach their device; when the phone moved, the app hears of each lost local link. */
    void dropLostLinks(boolean tell) {
        for (Map.Entry<String, Link> e : mLinks.entrySet()) {
            SimDevice d = CloudState.device(e.getKey());
            Link l = e.getValue();
            if (l.cid > 0 && !CloudState.inPhoneLan(d)) {
                final int cid = l.cid;
                final String peerId = e.getKey();
                l.cid = 0;
                if (tell) CloudState.queue(() -> mCallback.onDisconnected(peerId, cid, ERR_LINK_LOST));
            }
            if (l.remote && (d == null || !d.online() || !d.boundTo(mUid))) l.remote = false;
        }
        removeEmptyLinks();
    }

    void clearSession() {
        mLinks.clear();
        mToken = null;
        mUid = null;
    }
}
