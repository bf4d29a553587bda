package com.eldero.android.config;

/**
 * Fixed figures of the home page and the info lists.
 */
public class BaseConfig {
    /** Milliseconds between two banner pages. */
    public static final long BANNER_INTERVAL = 4000;
    /** Banner pictures asked for. */
    public static final int BANNER_COUNT = 5;
    /** Items of an info list page. */
    public static final int LIST_COUNT = 10;
}
