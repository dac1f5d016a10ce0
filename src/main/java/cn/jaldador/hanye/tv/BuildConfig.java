package cn.jaldador.hanye.tv;

/**
 * 构建配置常量。
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "cn.jaldador.hanye";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "mobile";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.0.2";
    public static final boolean IS_TV = false;
}
