// Stand-in for the game engine's login data (com.nirvana), which can't be had here.
package com.nirvana.channelagent;

public class LoginData {
    private String accountId;
    private String token;
    private String timeStamp;

    public void SetAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void SetToken(String token) {
        this.token = token;
    }

    public void SetTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "accountId=" + accountId + " token=" + token + " timeStamp=" + timeStamp;
    }
}
