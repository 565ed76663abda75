// Stand-in for the account login SDK (ali.user): the parameters of one login request.
package com.ali.user.mobile.model;

import java.io.Serializable;

public class LoginParam implements Serializable {
    public String loginId;
    public String token;
    public String loginType;
    public String countryCode;
    public String phoneCode;
}
