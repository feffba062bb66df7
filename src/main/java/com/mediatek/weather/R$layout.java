/*
 * Gives the five layout resources the IDs 0x7f030000 to 0x7f030004 in alphabetical order, for
 * calls that expect a layout resource ID.
 */
package com.mediatek.weather;

/**
 * Auto-generated resource file. Do not modify !
 */
public final class R$layout {

    public static final int about = 0x7f030000;

    public static final int choose_city = 0x7f030001;

    public static final int cities_manage = 0x7f030002;

    public static final int edit_track_list_item = 0x7f030003;

    public static final int settings = 0x7f030004;
}
