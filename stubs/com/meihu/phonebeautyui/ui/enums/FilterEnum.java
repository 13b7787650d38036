// Stand-in for the Meihu beauty UI's FilterEnum (com.meihu, local AAR, not served): plain stand-in with
// the filters this app uses. Written as a class of constants rather than a Java enum, so that the app's
// Kotlin `when (fe)` over a nullable FilterEnum without a null/else branch compiles (Kotlin 1.7 demands
// exhaustive `when` statements only on enum, sealed and Boolean subjects).
package com.meihu.phonebeautyui.ui.enums;

public final class FilterEnum {

    public static final FilterEnum NO_FILTER = new FilterEnum("NO_FILTER");
    public static final FilterEnum ROMANTIC_FILTER = new FilterEnum("ROMANTIC_FILTER");
    public static final FilterEnum FRESH_FILTER = new FilterEnum("FRESH_FILTER");
    public static final FilterEnum BEAUTIFUL_FILTER = new FilterEnum("BEAUTIFUL_FILTER");
    public static final FilterEnum PINK_FILTER = new FilterEnum("PINK_FILTER");
    public static final FilterEnum NOSTALGIC_FILTER = new FilterEnum("NOSTALGIC_FILTER");
    public static final FilterEnum COOL_FILTER = new FilterEnum("COOL_FILTER");
    public static final FilterEnum BLUES_FILTER = new FilterEnum("BLUES_FILTER");
    public static final FilterEnum JAPANESE_FILTER = new FilterEnum("JAPANESE_FILTER");

    private static final FilterEnum[] VALUES = {NO_FILTER, ROMANTIC_FILTER, FRESH_FILTER, BEAUTIFUL_FILTER,
            PINK_FILTER, NOSTALGIC_FILTER, COOL_FILTER, BLUES_FILTER, JAPANESE_FILTER};

    private final String mName;

    private FilterEnum(String name) {
        mName = name;
    }

    public static FilterEnum[] values() {
        return VALUES.clone();
    }

    public String name() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }
}
