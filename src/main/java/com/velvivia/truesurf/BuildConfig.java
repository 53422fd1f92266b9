package com.velvivia.truesurf;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig
{
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.velvivia.truesurf";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "googleplay";
    public static final int VERSION_CODE = 156;
    public static final String VERSION_NAME = "1.2.16";
}
