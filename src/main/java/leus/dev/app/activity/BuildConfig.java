package leus.dev.app.activity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dev.leus.podstorecoyote";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2048;
  public static final String VERSION_NAME = "Justice League vs Avengers - 4.8";
}
