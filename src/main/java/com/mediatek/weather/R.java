package com.mediatek.weather;

/** 
 *  Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int server_type=0x7f050004;
        public static final int server_type_value=0x7f050005;
        public static final int temperature_type=0x7f050000;
        public static final int temperature_type_value=0x7f050001;
        public static final int update_frequency=0x7f050002;
        public static final int update_frequency_value=0x7f050003;
    }
    public static final class dimen {
        public static final int expanded_height=0x7f060001;
        public static final int normal_height=0x7f060000;
    }
    public static final class drawable {
        public static final int dropdown_ic_arrow=0x7f020000;
        public static final int dropdown_ic_arrow_normal_holo_dark=0x7f020001;
        public static final int ic_btn_search=0x7f020002;
        public static final int ic_menu_add=0x7f020003;
        public static final int ic_menu_trash_holo_light=0x7f020004;
        public static final int ic_search=0x7f020005;
        public static final int ic_weather=0x7f020006;
        public static final int list_focused_holo=0x7f020007;
        public static final int list_longpressed_holo=0x7f020008;
        public static final int list_pressed_holo_dark=0x7f020009;
        public static final int list_selector_background_transition_holo_dark=0x7f02000a;
        public static final int list_selector_disabled_holo_dark=0x7f02000b;
        public static final int list_selector_holo_dark=0x7f02000c;
        public static final int logo_about_white=0x7f02000d;
        public static final int logo_weather_channel_white=0x7f02000e;
        public static final int wgt_weather_button=0x7f02000f;
        public static final int wgt_weather_button_disable=0x7f020010;
        public static final int wgt_weather_button_select=0x7f020011;
        public static final int wgt_weather_ic_city=0x7f020012;
        public static final int wgt_weather_ic_setting=0x7f020013;
        public static final int wgt_weather_ic_sunny=0x7f020014;
        public static final int wgt_weather_ic_update=0x7f020015;
        public static final int yahoo=0x7f020016;
    }
    public static final class id {
        public static final int action_delete=0x7f0a000e;
        public static final int action_select_all=0x7f0a000f;
        public static final int channel=0x7f0a0000;
        public static final int choose_city_base_layout=0x7f0a0004;
        public static final int city_name=0x7f0a000d;
        public static final int edit=0x7f0a0005;
        public static final int icon=0x7f0a000c;
        public static final int list_view=0x7f0a0008;
        public static final int manage_city_base_layout=0x7f0a0009;
        public static final int message=0x7f0a000b;
        public static final int navigation_bar=0x7f0a0002;
        public static final int no_city=0x7f0a000a;
        public static final int ok_btn=0x7f0a0006;
        public static final int powered_by=0x7f0a0001;
        public static final int searching=0x7f0a0007;
        public static final int selection_menu=0x7f0a0003;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int action_mode=0x7f030001;
        public static final int choose_city=0x7f030002;
        public static final int cities_manage=0x7f030003;
        public static final int delete_dialog_view=0x7f030004;
        public static final int edit_track_list_item=0x7f030005;
    }
    public static final class menu {
        public static final int operation=0x7f090000;
        public static final int selection=0x7f090001;
    }
    public static final class plurals {
        public static final int confirm_delete_city=0x7f080001;
        public static final int number_of_items_selected=0x7f080000;
    }
    public static final class string {
        public static final int add_city=0x7f070013;
        public static final int app_name=0x7f070000;
        public static final int cancel=0x7f070011;
        public static final int choose_city=0x7f070001;
        public static final int cities_title=0x7f07000c;
        public static final int confirm_dialog_title=0x7f07001e;
        public static final int delete=0x7f070022;
        public static final int deselect_all=0x7f070021;
        public static final int every12=0x7f07000e;
        public static final int has_chosen=0x7f070016;
        public static final int menu_about=0x7f070019;
        public static final int menu_add_city=0x7f070012;
        public static final int net_error=0x7f070004;
        public static final int no=0x7f07001f;
        public static final int no_city=0x7f070017;
        public static final int no_city_error=0x7f070005;
        public static final int no_found=0x7f070003;
        public static final int no_weather=0x7f070008;
        public static final int no_weather_error=0x7f070007;
        public static final int powered_by=0x7f070018;
        public static final int remove=0x7f070014;
        public static final int searching=0x7f070002;
        public static final int searching_fail=0x7f070006;
        public static final int select_all=0x7f070020;
        public static final int server_moblileyahoo=0x7f070010;
        public static final int setting_title=0x7f070009;
        public static final int tem_celsius=0x7f07000b;
        public static final int temperature=0x7f07000a;
        public static final int update_fre=0x7f07000d;
        public static final int url_yahoo=0x7f07001a;
        public static final int url_yahoo_channel=0x7f07001b;
        public static final int warn=0x7f070015;
        public static final int weatherserver=0x7f07000f;
        public static final int web_user_agent=0x7f07001c;
        public static final int web_user_agent_target_content=0x7f07001d;
    }
    public static final class xml {
        public static final int preference=0x7f040000;
    }
}
