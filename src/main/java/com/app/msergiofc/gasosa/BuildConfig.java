package com.app.msergiofc.gasosa;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.app.msergiofc.gasosa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "freePROD";
  public static final int VERSION_CODE = 80;
  public static final String VERSION_NAME = "6.80";
  public static final String VERSAO_TESTE = "NAO";
}
