/* Stand-in for the device maker's SDK interface com.bee.callback.LoginCallback (see com.cloudAgent.CloudAgent.login). */
package com.bee.callback;

import android.util.Log;

public interface LoginCallback {

    void onFailure(String loginId, int errorCode);

    void onSuccess(String loginId, LoginResponse loginResponse);

    class LoginResponse {
        public String uid;
        public String username;
        public String email;
        public String mobile;
        public String token;
        public String expiration;
        public boolean email_vd;

        public void showInfo() {
            Log.d("LoginResponse", String.format("uid = %s, username = %s, email = %s, mobile = %s, expiration = %s, email_vd = %b",
                    uid, username, email, mobile, expiration, email_vd));
        }
    }
}
