// Stand-in for the Alimama advertising SDK: the signed-in user as the host reports it.
package com.taobao.alimama.services;

public class LoginInfo {
    public String userId;
    public String nickname;

    public LoginInfo(String userId, String nickname) {
        this.userId = userId;
        this.nickname = nickname;
    }

    public boolean isValid() {
        return userId != null && !userId.isEmpty();
    }
}
