package es.jaldetra.bongoseriea;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "es.jaldetra.bongoseriea";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.6";
  // Fields from the variant
  public static final String GIT_BRANCH = "feature-map";
  public static final String GIT_HASH = "cf306f6";
  public static final String BUILD_TIME = "20210423_1801";
}
