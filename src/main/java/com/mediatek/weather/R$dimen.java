package com.mediatek.weather;

/**
 * Auto-generated resource file. Do not modify !
 */
public final class R$dimen {

    public static final int expanded_height = 0x7f050001;

    /**
     * Resource IDs come from the build, so never hard-code their values.
     */
    public static final int normal_height = 0x7f050000;
}
