package com.ralletix.sdk.data.model;

/**
 * What the game is handed about the signed-in user.
 */
public class UserInfo {
    private long id;
    private String username;
    private String user_token;

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_token() {
        return user_token;
    }
}
