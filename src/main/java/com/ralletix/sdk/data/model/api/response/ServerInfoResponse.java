package com.ralletix.sdk.data.model.api.response;

public class ServerInfoResponse extends APIResponse {
    /**
     * The base URL of the REST API.
     */
    private String api_url;

    public String getApi_url() {
        return api_url;
    }
}
