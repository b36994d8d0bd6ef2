/*
 * A backend answer that adds nothing to APIResponse's code and message.
 */
package com.ralletix.sdk.data.model.api.response;

public class IAPResponse extends APIResponse {
}
