package com.galtatra;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galtatra.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "enUS";
  public static final int VERSION_CODE = 148;
  public static final String VERSION_NAME = "3.0.1";
  public static final String APP_CODE_VALUE = "en-US";
  public static final String SKU_ALL = "com.galtatra.allversions";
  public static final String SKU_CURSIVE_FONTS = "com.galtatra.cursivefonts";
  public static final String SKU_FULL_VERSION = "com.galtatra.inapppurchase";
  public static final String SKU_ID_ANNUAL = "com.nonconsumable.yearly1.us";
  public static final String SKU_ID_MONTHLY = "com.nonconsumable.monthly1.us";
  public static final String SKU_ID_QUATERLY = "com.nonconsumable.quarter1.us";
  public static final String SKU_SHAPES = "com.galtatra.shapes";
  public static final String device = "Android";
  public static final String language_code = "en_US";
  public static final String version = "lite";
}
