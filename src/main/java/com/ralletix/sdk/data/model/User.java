package com.ralletix.sdk.data.model;

/**
 * The user that a login answers and that the SDK stores; the game sees it as UserInfo.
 */
public class User extends UserInfo {
}
