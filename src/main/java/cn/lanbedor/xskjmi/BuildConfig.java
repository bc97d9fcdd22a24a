package cn.lanbedor.xskjmi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.lanbedor.xskjpub";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pub";
  public static final int VERSION_CODE = 80;
  public static final String VERSION_NAME = "8.0";
}
