package app.garnera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "app.garnera.debug";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0.0-debug";

  public static final String BASE_URL = "https://203-0-113-46.sslip.io/api/v1";

  public static final String SENTRY_DSN = "";
}
