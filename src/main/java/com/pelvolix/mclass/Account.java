package com.pelvolix.mclass;

import java.io.Serializable;

/**
 * The login account (user name and password) handed to ForgetSecretActivity under "ACCOUNT".
 */
public class Account implements Serializable {
    private String userName;
    private String passWord;

    public Account(String userName, String passWord) {
        this.userName = userName;
        this.passWord = passWord;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }
}
