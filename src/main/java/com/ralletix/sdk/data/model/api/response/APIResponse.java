package com.ralletix.sdk.data.model.api.response;

/**
 * The result code and message that every answer of the backend carries; code 0 is success.
 */
public class APIResponse {
    private int code;
    private String message;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
