/*
 * Gathers static constants for the http package. They cover request header names and values,
 * CryptoHelper's scene settings and remote-config keys, API paths, result codes, and parameter
 * names that mirror AuthorizeParam's JSON names. The private constructor prevents instances, so
 * every value is read statically.
 */
package com.oplus.postmanservice.remotediagnosis.http;

public class HttpConstants {
    /**
     * The HEADER_* names below are header keys, and the *_DATA entries are values for them.
     */
    public static final String HEADER_VERSION = "version";

    public static final String HEADER_INF_VERSION = "infVersion";
    public static final String HEADER_DEVICE_ID = "deviceId";
    public static final String HEADER_ROM_VERSION = "romVersion";
    public static final String HEADER_ANDROID_VERSION = "androidVersion";
    public static final String HEADER_COLOR_OS_VERSION = "colorOSVersion";
    public static final String HEADER_OTA_VERSION = "otaVersion";
    public static final String HEADER_MODEL = "model";
    public static final String HEADER_LANGUAGE = "language";
    public static final String HEADER_U_REGION = "uRegion";
    public static final String HEADER_INF_VERSION_DATA = "1";
    /**
     * Two version values exist, "4.0" and "3.1"; HEADER_VERSION_DATA is the one named as the
     * default.
     */
    public static final String HEADER_VERSION_DATA = "4.0";
    public static final String HEADER_VERSION_NO_DECRYPT_DATA = "3.1";

    /**
     * CryptoHelper reads this remote-config key for the negotiation version, but only in builds
     * that are neither dev nor test-like.
     */
    public static final String KEY_FOR_NEGOTIATION_VERSION = "dfx_remotediagnosis_server_url_version";
    /**
     * CryptoHelper spells this scene name out as a literal in four places, so the two must change
     * together.
     */
    public static final String SCENE_DEFAULT = "asdt-server-common";
    /**
     * These two strings match the field names of EncryptResult.
     */
    public static final String SCENE_EN_RESULT_KEY = "enStr";
    public static final String SCENE_EN_PROTECTED_KEY = "protectedKey";
    public static final String VALUE_AREA_CHINA = "CN";
    /**
     * Equals the fallback literal that CryptoHelper passes when it reads
     * KEY_FOR_NEGOTIATION_VERSION.
     */
    public static final String SCENE_DEFAULT_NEGOTIATION_VERSION = "1626764484841";
    /**
     * CryptoHelper passes this value to sceneConfig.i for every scene.
     */
    public static final int SCENE_DEFAULT_EXPIRE_TIME = 86400;
    public static final String SCENE_DEFAULT_NEGOTIATION_ALGORITHN = "RSA";
    public static final String SCENE_DEFAULT_ENCRYPT_ALGORITHM = "AES";
    public static final boolean SCENE_DEFAULT_NEED_RESUME = true;
    /**
     * These two versions match the literals used in CryptoHelper's test-like and dev branches.
     */
    public static final String SCENE_DEFAULT_NEGOTIATION_VERSION_TEST = "1624932069185";
    public static final String SCENE_NEGOTIATION_VERSION_DEV = "1608798752505";
    public static final String SCENE_DEFAULT_NEGOTIATION_VERSION_EXP = "1639099160041";
    public static final String SCENE_DEFAULT_NEGOTIATION_VERSION_IN = "1627379310216";
    /**
     * CryptoHelper reads this remote-config key for the public key and falls back to
     * SCENE_DEFAULT_PUBLIC_KEY.
     */
    public static final String KEY_FOR_PUBLIC_KEY = "dfx_remotediagnosis_server_url_public_key";
    public static final String SCENE_DEFAULT_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvRk4XpdnKLtBm9OamZNL153C4BNjuvXyCuKg0KLjip/ExFlw5J85W1Su18sfOygJDIx3z+UQOHiB0MtsffxkvnLqmHE6zMJXMT5fmQkNe7Pg6r2sGnZBRJxCO2CaPc00UDhVD6wpY9h9iyG7nbkPxsiHHKSLhnv7mZNJKMCcsrSqU52jEehdymEx8epbimkARizKIpYL+1aZTDCHMcloLwmtN1f6woZQWaKu+xc4tcEyMOufbdN3hikhXchsXxd063GhzXn2B/7onVwLgsMX1GFhzisiRAAF1JhCPsFBTTs2l6qgZUn2h/JekvJny8CgdDzbZ5u5XWh9ApFSySZRLQIDAQAB";
    public static final String SCENE_PUBLIC_KEY_DEV = "MIIBIDANBgkqhkiG9w0BAQEFAAOCAQ0AMIIBCAKCAQEAm76eLU1P0q8s/xB+OuEfxxfK4KxXWLI086U/8GG3TqAQJayMDs8AJmhhS6ZgMtUtzlSw/kQGPFjFT8EOnH3ffs6YjttdGzPqroQGIdCmWC6pfffyRf1sDT6DUPWDatyAFxc724R7KAmLne8cOUzrBBeJT20gjOW/AsHW4fNjHmv2L3Ta5tbSvyTwitVFmFguPrkC2asTmrA5fqDctSH97AFBHMM7kaAF9LiZQcHFnVAuWyfW28HOXcOVd3o4z3xkZ+orheHw0IEdQChV189dxpQeMDAlvVGBg/cWEmcE2qz2B7x95No2vGQ4EAnDyVZH/2ssot5Dd//fqk8BvowMKwIBAw==";
    public static final String SCENE_DEFAULT_PUBLIC_KEY_IN = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAy0nC0ZG5DGhkwUWnCgL4ZmlGEDz93ZbCmAVEGimu1N662VyV+x+fZhyECEpQ8JJvxsI+jNnnbW4JX6tVWEIFEKvC00RGzDIiHw4KYT5GcX//1gDabm7HLduw9pRNBJvsjRGghdjWTxpjbEUiBtOpDMkJgdyj54tcDI1c+ZxMKDvDyB3gSDoqTvAZjYo+5AVD60sInfcO/qxkORMXW5XYxzqYoS8H3BvRw9AgLpgUVOmni4u+rrpnK7uXRkFvjAiOq3HEHRbnQ125P7WYyCzidGt5wEQsXidLh+GnjWEYA2prRn7cMfb5CCYLZBjdL+/Yqwm3mgNbmX4zL6aeo/c3cwIDAQAB";
    public static final String SCENE_DEFAULT_PUBLIC_KEY_TEST = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiBhxAoQBEB5nyUdcrHEUq8zGmFPJLaPmgbRwU6xgeErG0JhtKYgeQAfcbltqWKUT4ckgu27QLSsQV+Ba2DBzm8taCbxdgNM+/jIunOvnQCvLt6i7+AGKkc5TlOfdVCz+XVYx41EK6dA/BpssOluveSbM8Mzr9ftJ1wJtvlnYqEc/EeZbl7f21w0IL7j0kyS7nAxmVGd1UeDEiZPT+OclOrMpl1cIoOgTkeqsdBa0l7I/FP0uvwXY66WIEQtiuaF2t2nMw1GNFaPCZpv/S0vXVGisgUokUrQrtlB1749Fig1fkxFrXAVjOB1CWV0X5P2Bu4ox+Z3wIeVwqWfbDqPPawIDAQAB";
    public static final String SCENE_DEFAULT_PUBLIC_KEY_EXP = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAliHfM3PiZYO6lftXZPLe2BEIyxbU30MS3Gxx7J1lWOM9kdBZmBSBZuYIoZWPBGhssoNl6Ck/OQNA4IDRkcafWJDYz1Sg8OvLlS8x/E/VkKCSgcn3STV0i4lQhMHbBuoMk10n12Vg/mDrLrseSDXtnJ/Wfk3T15UyiIaZroHOtUnH2qvrYp8urKpfLPqeeeU4GRikXM7nZdgTfyrXXkU662vPL0U24oz6gSM8twMBdWfGvYJ+m5dTHl/MysGSUfuU0C0u9TNY8qxqOm6aJfspp4/xvhtYxrYFQt7aZyoDIJ8f+QsrZSzk5fnQCEHMTPrf0oM1X9k0BTkIU/DYqNOplwIDAQAB";

    public static final String KEY_REGION_MARK = "ro.oplus.pipeline.region";
    /**
     * These API paths begin with "/" and are relative to the server base URL.
     */
    public static final String HEALTH_RESULT_INFO_PATH = "/api/asdt/result";
    public static final String REPAIR_RESULT_INFO_PATH = "/api/asdt/saveRepairResult";
    public static final String PHONE_INFO_PATH = "/api/asdt/phoneInfo";

    /**
     * CODE_UNKNOWN is 0, the same as an int field's default, so a code that was never set reads as
     * unknown.
     */
    public static final int CODE_UNKNOWN = 0;
    public static final int CODE_CORRECT = 200;
    public static final int CODE_ERROR = 201;
    public static final int CODE_INVALID = 202;
    public static final int CODE_SERVER_ERROR = 500;
    public static final String PIPP_VERSION = "version";
    public static final String PIPP_OPERATION = "operation";
    public static final String PIPP_TIME_STAMP = "timestamp";
    public static final String PIPP_DEVICES_ID = "openId";
    public static final String PIPP_APP_NAME = "appName";

    /**
     * The private constructor blocks instantiation, so the constants are reached only through the
     * class.
     */
    private HttpConstants() {
    }
}
