package com.ralletix.sdk.utils;

import java.util.Map;

/**
 * The SDK's config: read from resources by VGPInit at start-up, and the keys of stored values.
 */
public class Constants {
    public static String GAME_ID;
    public static String APP_TOKEN;
    public static String LANG;
    public static String ADJUST_APP_TOKEN;
    public static String ADJUST_PURCHASE_TOKEN;
    public static String ADJUST_CHARACTER_CREATED;
    public static String ADJUST_REGISTRATION;
    public static String ADJUST_LAUNCH_APP;
    /**
     * Level to Adjust event token.
     */
    public static Map<Integer, String> ADJUST_LEVEL_UP;
    public static String ADJUST_ENVIRONMENT;
    public static String SERVER_SETTING_HOST;
    public static String SERVER_SETTING_URL;
    public static String APPSFLYER_ID;
    public static String MEDIA_SOURCE;
    public static String CAMPAIGN;

    /**
     * Replaced by the API URL of the server info that Utils.initServerSetting fetches.
     */
    public static String API_URL = "https://api.sdkvendor.example/";

    public static final String ADJUST = "Adjust";
    public static final String MEDIA_SOURCE_KEY = "media_source";
    public static final String CAMPAIGN_KEY = "campaign";
    public static final String FIREBASE_TOKEN = "firebase_token";
}
