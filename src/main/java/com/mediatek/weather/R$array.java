package com.mediatek.weather;

/**
 * Auto-generated resource file. Do not modify !
 */
public final class R$array {

    /**
     * Generated IDs can change on a rebuild; always refer to them by name.
     */
    public static final int temperature_type = 0x7f040000;

    public static final int update_frequency = 0x7f040001;
}
