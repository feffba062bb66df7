/*
 * Lists the integer IDs of the app's string resources: 51 values that fill 0x7f060000 to
 * 0x7f060032 without gaps, which code hands to Android calls such as getString to obtain the text.
 * Declaration order here does not follow value order, so fields that sit next to each other in the
 * source are not next to each other by ID.
 */
package com.mediatek.weather;

/**
 * Auto-generated resource file. Do not modify !
 */
public final class R$string {

    public static final int app_name = 0x7f06001b;

    public static final int choose_city = 0x7f06001c;

    public static final int net_error = 0x7f06001f;

    public static final int no_city_error = 0x7f060020;

    public static final int no_found = 0x7f06001e;

    public static final int no_weather = 0x7f060023;

    public static final int no_weather_error = 0x7f060022;

    public static final int powered_by = 0x7f060031;

    public static final int searching = 0x7f06001d;

    public static final int searching_fail = 0x7f060021;

    public static final int setting_title = 0x7f060024;

    public static final int tem_celsius = 0x7f060026;

    public static final int temperature = 0x7f060025;

    public static final int url_yahoo = 0x7f060019;

    public static final int url_yahoo_channel = 0x7f06001a;

    /**
     * The 25 weather_ condition strings take 0x7f060000 through 0x7f060018 in an order of their
     * own, for example sunny 0x7f060000, cloudy 0x7f060001 and windy 0x7f060018, so a condition's
     * string cannot be found from its alphabetical position.
     */
    public static final int weather_blizzard = 0x7f06000f;

    public static final int weather_cloudy = 0x7f060001;

    public static final int weather_downpour = 0x7f060009;

    public static final int weather_drizzle = 0x7f060007;

    public static final int weather_dust = 0x7f060013;

    public static final int weather_flurries = 0x7f06000c;

    public static final int weather_fog = 0x7f060010;

    public static final int weather_freezing_rain = 0x7f060011;

    public static final int weather_hail = 0x7f060017;

    public static final int weather_heavy_snow = 0x7f06000e;

    public static final int weather_hurricane = 0x7f060015;

    public static final int weather_overcast = 0x7f060002;

    public static final int weather_rain = 0x7f060008;

    public static final int weather_sand = 0x7f060014;

    public static final int weather_sandstorm = 0x7f060012;

    public static final int weather_shower = 0x7f060003;

    public static final int weather_sleet = 0x7f060006;

    public static final int weather_snow = 0x7f06000d;

    public static final int weather_snow_showers = 0x7f06000b;

    public static final int weather_storm = 0x7f06000a;

    public static final int weather_sunny = 0x7f060000;

    public static final int weather_thunderstorm_hail = 0x7f060005;

    public static final int weather_thunderyshower = 0x7f060004;

    public static final int weather_tornado = 0x7f060016;

    public static final int weather_windy = 0x7f060018;

    /**
     * Several names here, such as no_city, searching, powered_by, update_fre and choose_city, also
     * appear in R$id or R$layout with different values; all are plain ints, so taking the field
     * from the wrong class compiles but names a different kind of resource.
     */
    public static final int add_city = 0x7f06002c;

    public static final int cancel = 0x7f06002a;

    public static final int cities_title = 0x7f060027;

    public static final int every12 = 0x7f060029;

    public static final int has_chosen = 0x7f06002f;

    public static final int menu_about = 0x7f060032;

    public static final int menu_add_city = 0x7f06002b;

    public static final int no_city = 0x7f060030;

    public static final int remove = 0x7f06002d;

    public static final int update_fre = 0x7f060028;

    public static final int warn = 0x7f06002e;
}
