package com.selredex.videodownloader.allvideo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.selredex.videodownloader.allvideo";
  public static final String BUILD_TYPE = "release";
  public static final String whats_url="/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/";

  public static final String whats_busi_url="/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses/";

  public static final int VERSION_CODE = 49;
  public static final String VERSION_NAME = "1.4.7";
}
