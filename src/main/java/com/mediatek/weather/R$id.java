/*
 * Maps view names used in the app's layouts to the integer IDs that code passes to findViewById:
 * 21 distinct values from 0x7f070000 to 0x7f070014.
 */
package com.mediatek.weather;

/**
 * Auto-generated resource file. Do not modify !
 */
public final class R$id {

    /**
     * Values do not follow declaration order; for example cities is 0x7f070010 while
     * manage_city_base_layout, declared after it, is 0x7f070007, so no ID can be worked out from a
     * neighbour's.
     */
    public static final int channel = 0x7f070000;

    public static final int choose_city_base_layout = 0x7f070002;

    public static final int edit = 0x7f070003;

    public static final int layout_temp = 0x7f07000c;

    public static final int temp = 0x7f07000d;

    public static final int temp_type = 0x7f07000e;

    public static final int cities = 0x7f070010;

    public static final int manage_city_base_layout = 0x7f070007;

    public static final int no_city = 0x7f070008;

    public static final int icon = 0x7f070009;

    public static final int city_name = 0x7f07000a;

    public static final int list_view = 0x7f070006;

    public static final int ok_btn = 0x7f070004;

    public static final int powered_by = 0x7f070001;

    public static final int searching = 0x7f070005;

    public static final int setting_base_layout = 0x7f07000b;

    public static final int city_names = 0x7f070011;

    public static final int layout_citys = 0x7f07000f;

    public static final int layout_update = 0x7f070012;

    public static final int update = 0x7f070013;

    public static final int update_fre = 0x7f070014;
}
