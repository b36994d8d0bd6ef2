/*
 * Adds the User that VGPGameSDK.login stores when isSuccess holds.
 */
package com.ralletix.sdk.data.model.api.response;

import com.ralletix.sdk.data.model.User;

public class LoginResponse extends APIResponse {
    private User data;

    public User getData() {
        return data;
    }
}
