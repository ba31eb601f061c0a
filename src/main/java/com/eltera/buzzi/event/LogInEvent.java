/*
 * Event object that pairs a login success flag with the LoginCallback.LoginResponse passed in, and
 * both fields stay public and reassignable.
 */
package com.eltera.buzzi.event;

import com.bee.callback.LoginCallback;

public class LogInEvent {
    public boolean isLogInSuccess;
    public LoginCallback.LoginResponse loginResponse;

    public LogInEvent(boolean isLogInSuccess, LoginCallback.LoginResponse loginResponse) {
        this.isLogInSuccess = isLogInSuccess;
        this.loginResponse = loginResponse;
    }
}
