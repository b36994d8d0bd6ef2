/*
 * A backend answer with only APIResponse's code and message.
 */
package com.ralletix.sdk.data.model.api.response;

public class ServerSettingResponse extends APIResponse {
}
