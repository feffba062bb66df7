/*
 * Holds the integer IDs of the app's drawable resources, one public static final int per image,
 * which code passes to Android APIs that take a drawable resource ID instead of loading image
 * files by path. Here the values run consecutively from 0x7f020000 to 0x7f02002b in alphabetical
 * order of field name, so a value carries nothing beyond identity and should only be referenced
 * through its field.
 */
package com.mediatek.weather;

/**
 * Auto-generated resource file. Do not modify !
 */
public final class R$drawable {

    /**
     * Each of these is a compile-time constant, so Java inlines the number into every class that
     * reads it, and code compiled against one set of values keeps them until it is rebuilt.
     */
    public static final int ic_btn_search = 0x7f020000;

    public static final int ic_dialog_menu_generic = 0x7f020001;

    public static final int ic_menu_add = 0x7f020002;

    public static final int ic_weather = 0x7f020003;

    public static final int list_focused_holo = 0x7f020004;

    public static final int list_longpressed_holo = 0x7f020005;

    public static final int list_pressed_holo_dark = 0x7f020006;

    public static final int list_selector_background_transition_holo_dark = 0x7f020007;

    public static final int list_selector_disabled_holo_dark = 0x7f020008;

    public static final int list_selector_holo_dark = 0x7f020009;

    public static final int logo_about_white = 0x7f02000a;

    public static final int logo_weather_channel_white = 0x7f02000b;

    public static final int wgt_weather_button = 0x7f02000c;

    public static final int wgt_weather_button_disable = 0x7f02000d;

    public static final int wgt_weather_button_select = 0x7f02000e;

    /**
     * The wgt_weather_ic_ icons span 0x7f02000f to 0x7f020029, and besides weather conditions that
     * range also holds city, setting and update, so treating the whole range as conditions would
     * pick up those three as well.
     */
    public static final int wgt_weather_ic_blizzard = 0x7f02000f;

    public static final int wgt_weather_ic_city = 0x7f020010;

    public static final int wgt_weather_ic_cloudy = 0x7f020011;

    public static final int wgt_weather_ic_downpour = 0x7f020012;

    public static final int wgt_weather_ic_drizzle = 0x7f020013;

    public static final int wgt_weather_ic_dust = 0x7f020014;

    public static final int wgt_weather_ic_flurries = 0x7f020015;

    public static final int wgt_weather_ic_fog = 0x7f020016;

    public static final int wgt_weather_ic_freezing_rain = 0x7f020017;

    public static final int wgt_weather_ic_hail = 0x7f020018;

    public static final int wgt_weather_ic_heavy_snow = 0x7f020019;

    public static final int wgt_weather_ic_hurricane = 0x7f02001a;

    public static final int wgt_weather_ic_overcast = 0x7f02001b;

    public static final int wgt_weather_ic_rain = 0x7f02001c;

    public static final int wgt_weather_ic_sand = 0x7f02001d;

    public static final int wgt_weather_ic_sandstorm = 0x7f02001e;

    public static final int wgt_weather_ic_setting = 0x7f02001f;

    public static final int wgt_weather_ic_shower = 0x7f020020;

    public static final int wgt_weather_ic_sleet = 0x7f020021;

    public static final int wgt_weather_ic_snow = 0x7f020022;

    public static final int wgt_weather_ic_snow_showers = 0x7f020023;

    public static final int wgt_weather_ic_storm = 0x7f020024;

    public static final int wgt_weather_ic_sunny = 0x7f020025;

    public static final int wgt_weather_ic_thunderstorm_hail = 0x7f020026;

    public static final int wgt_weather_ic_tornado = 0x7f020027;

    public static final int wgt_weather_ic_update = 0x7f020028;

    public static final int wgt_weather_ic_windy = 0x7f020029;

    public static final int yahoo = 0x7f02002a;

    public static final int yahoo_logo = 0x7f02002b;
}
