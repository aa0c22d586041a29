package com.zaldevel.utils;

public final class R
{
    private R()
    {
    }

    public static final class anim
    {
        public static final int error_frame_in = 2130771980;
        public static final int error_x_in = 2130771981;
        public static final int modal_in = 2130771982;
        public static final int modal_out = 2130771983;
        public static final int pophidden_anim = 2130771984;
        public static final int popshow_anim = 2130771985;
        public static final int slide_in = 2130771986;
        public static final int slide_out = 2130771989;
        public static final int success_bow_roate = 2130771992;
        public static final int success_mask_layout = 2130771993;

        private anim()
        {
        }
    }

    public static final class attr
    {
        public static final int fromDeg = 2130903178;
        public static final int matProg_barColor = 2130903225;
        public static final int matProg_barSpinCycleTime = 2130903226;
        public static final int matProg_barWidth = 2130903227;
        public static final int matProg_circleRadius = 2130903228;
        public static final int matProg_fillRadius = 2130903229;
        public static final int matProg_linearProgress = 2130903230;
        public static final int matProg_progressIndeterminate = 2130903231;
        public static final int matProg_rimColor = 2130903232;
        public static final int matProg_rimWidth = 2130903233;
        public static final int matProg_spinSpeed = 2130903234;
        public static final int pivotX = 2130903252;
        public static final int pivotY = 2130903253;
        public static final int rollType = 2130903292;
        public static final int toDeg = 2130903361;

        private attr()
        {
        }
    }

    public static final class color
    {
        public static final int actionsheet_blue = 2131034138;
        public static final int actionsheet_gray = 2131034139;
        public static final int actionsheet_red = 2131034140;
        public static final int alertdialog_line = 2131034141;
        public static final int black = 2131034146;
        public static final int blue_btn_bg_color = 2131034147;
        public static final int blue_btn_bg_pressed_color = 2131034148;
        public static final int bottom_button_default = 2131034149;
        public static final int bottom_button_focused = 2131034150;
        public static final int button_text_color = 2131034159;
        public static final int check_title = 2131034160;
        public static final int context_bg = 2131034165;
        public static final int context_subtitle = 2131034166;
        public static final int context_text = 2131034167;
        public static final int context_title = 2131034168;
        public static final int error_stroke_color = 2131034175;
        public static final int float_transparent = 2131034176;
        public static final int focuse = 2131034177;
        public static final int from_title = 2131034180;
        public static final int gray_btn_bg_color = 2131034181;
        public static final int gray_btn_bg_pressed_color = 2131034182;
        public static final int layout_bg_color = 2131034188;
        public static final int layout_border_color = 2131034189;
        public static final int list_border_color = 2131034190;
        public static final int material_blue_grey_80 = 2131034200;
        public static final int material_blue_grey_90 = 2131034202;
        public static final int material_blue_grey_95 = 2131034204;
        public static final int material_deep_teal_20 = 2131034206;
        public static final int material_deep_teal_50 = 2131034208;

        public static final int myself_button_text = 2131034217;
        public static final int popupwindow_cancel_color = 2131034220;
        public static final int popupwindow_font_color = 2131034221;
        public static final int popupwindow_line_color = 2131034222;
        public static final int popupwindow_redfont_color = 2131034223;

        public static final int white = 2131034256;

        public static final int red = 2131034232;
        public static final int red_btn_bg_color = 2131034233;
        public static final int red_btn_bg_pressed_color = 2131034234;
        public static final int text_color = 2131034249;
        public static final int top_title_bg = 2131034252;
        public static final int transparent = 2131034254;
        public static final int success_stroke_color = 2131034241;
        public static final int sweet_dialog_bg_color = 2131034242;
        public static final int trans_success_stroke_color = 2131034253;
        public static final int warning_stroke_color = 2131034255;
        public static final int login_color = 2131034191;
        public static final int login_hint = 2131034192;
        public static final int input_color = 2131034185;
        public static final int input_hint = 2131034186;
        public static final int input_title = 2131034187;
        public static final int login_title = 2131034193;
        public static final int choose_item_press_color = 2131034161;

        private color()
        {
        }
    }

    public static final class dimen
    {
        public static final int LineWidth = 2131099648;
        public static final int PopupWindow_margin = 2131099649;
        public static final int PopupWindow_opr_textsize = 2131099650;
        public static final int PopupWindow_oprhint_textsize = 2131099651;
        public static final int PopupWindow_title_textsize = 2131099652;

        public static final int SettingHeight = 2131099654;
        public static final int TextSize_10_0 = 2131099656;
        public static final int TextSize_12_0 = 2131099657;
        public static final int TextSize_13_0 = 2131099658;
        public static final int TextSize_14_0 = 2131099659;
        public static final int TextSize_15_0 = 2131099660;
        public static final int TextSize_16_0 = 2131099661;
        public static final int TextSize_17_0 = 2131099662;
        public static final int TextSize_18_0 = 2131099663;
        public static final int TextSize_8_0 = 2131099664;
        public static final int TextSize_9_0 = 2131099665;
        public static final int TextSize_Bottom_menu = 2131099666;

        public static final int TopMemuMargin = 2131099667;
        public static final int TopMenuBigHeight = 2131099668;
        public static final int TopMenuHeight = 2131099669;
        public static final int TopMenuMargin = 2131099670;
        public static final int TopMenuRight = 2131099671;
        public static final int TopMenuSize = 2131099672;
        public static final int TopPostMargin = 2131099673;
        public static final int TopStatusHeight = 2131099674;
        public static final int TopTitleSize = 2131099675;

        public static final int activity_horizontal_margin = 2131099751;
        public static final int activity_vertical_margin = 2131099752;
        public static final int alert_width = 2131099753;
        public static final int common_circle_width = 2131099754;
        public static final int progress_circle_radius = 2131099791;
        private dimen()
        {
        }
    }

    public static final class drawable
    {
        public static final int alertdialog_left_selector = 2131165269;
        public static final int alertdialog_right_selector = 2131165270;
        public static final int alertdialog_single_selector = 2131165271;
        public static final int blue_button_background = 2131165275;
        public static final int button_blue = 2131165282;
        public static final int button_green = 2131165285;
        public static final int button_login = 2131165286;
        public static final int button_login_noenabled = 2131165287;
        public static final int button_login_normal = 2131165288;
        public static final int button_login_pressed = 2131165289;
        public static final int button_send = 2131165293;
        public static final int button_send_normal = 2131165295;
        public static final int button_send_pressed = 2131165296;
        public static final int button_switch = 2131165297;
        public static final int button_yellow = 2131165301;
        public static final int button_yellow_normal = 2131165302;
        public static final int button_yellow_pressed = 2131165303;
        public static final int chatfrom_voice_playing = 2131165304;
        public static final int chatfrom_voice_playing_f0 = 2131165305;
        public static final int chatfrom_voice_playing_f1 = 2131165306;
        public static final int chatfrom_voice_playing_f2 = 2131165307;
        public static final int chatfrom_voice_playing_f3 = 2131165308;
        public static final int choose_item_check = 2131165309;
        public static final int choose_item_selected = 2131165310;

        public static final int collect_default = 2131165311;
        public static final int collect_focused = 2131165312;

        public static final int dialog_background = 2131165316;
        public static final int dir_choose = 2131165317;
        public static final int error_center_x = 2131165319;
        public static final int error_circle = 2131165320;

        public static final int gray_button_background = 2131165342;
        public static final int gzz = 2131165343;
        public static final int headman = 2131165344;
        public static final int headwoman = 2131165345;

        public static final int ic_bottom_arrows = 2131165346;
        public static final int ic_launcher = 2131165347;

        public static final int ic_loadimage = 2131165349;
        public static final int ic_right_arrows = 2131165350;
        public static final int ic_right_arrows_myself = 2131165351;
        public static final int icon_search = 2131165353;
        public static final int img_addnum_bg = 2131165354;
        public static final int img_arrow_bottom = 2131165355;
        public static final int img_delnum_bg = 2131165356;
        public static final int img_search_gray = 2131165357;
        public static final int img_top_back = 2131165358;
        public static final int img_top_back1 = 2131165359;
        public static final int img_top_menu_normal = 2131165360;
        public static final int img_top_menu_pressed = 2131165361;
        public static final int listview_chooseitem = 2131165365;
        public static final int loadheadimg = 2131165366;
        public static final int menu_button_fontcolor = 2131165384;
        public static final int menu_button_tab = 2131165385;

        public static final int nav_ic_add = 2131165402;
        public static final int nav_ic_audio = 2131165403;
        public static final int nav_ic_back = 2131165404;
        public static final int nav_ic_folder = 2131165405;
        public static final int nav_ic_help = 2131165406;
        public static final int nav_ic_more = 2131165407;
        public static final int nav_ic_more_new = 2131165408;
        public static final int nav_ic_search = 2131165409;
        public static final int nav_ic_share = 2131165410;
        public static final int nonedata = 2131165411;

        public static final int official_flag = 2131165424;
        public static final int pic_dir = 2131165425;
        public static final int picture_unselected = 2131165426;
        public static final int pictures_no = 2131165427;

        public static final int pictures_selected = 2131165428;
        public static final int popup_choose_item_selector = 2131165429;
        public static final int popup_plate_item_selector = 2131165430;
        public static final int profile_img_normaluser = 2131165431;
        public static final int profile_img_vip = 2131165432;
        public static final int red_button_background = 2131165435;
        public static final int round_dialog_bg = 2131165439;
        public static final int round_hint_bg = 2131165440;
        public static final int round_input_bg = 2131165441;
        public static final int search_bg = 2131165443;
        public static final int search_button_bg = 2131165444;
        public static final int shape_corner = 2131165447;
        public static final int shape_setting = 2131165448;
        public static final int shape_setting_bg = 2131165449;
        public static final int success_bow = 2131165541;
        public static final int success_circle = 2131165542;
        public static final int switch_off = 2131165543;
        public static final int switch_on = 2131165544;
        public static final int toast_alert_bg = 2131165549;
        public static final int toast_alert_btn_left_pressed = 2131165550;
        public static final int toast_alert_btn_right_pressed = 2131165551;
        public static final int toast_alert_btn_single_pressed = 2131165552;
        public static final int toast_trans_bg = 2131165553;
        public static final int top_title_bg_sub = 2131165556;
        public static final int voice_from_icon = 2131165557;
        public static final int warning_circle = 2131165558;
        public static final int warning_sigh = 2131165559;
        public static final int wheel_bg = 2131165560;
        public static final int wheel_val = 2131165561;

        private drawable()
        {
        }
    }

    public static final class id
    {
        public static final int basic_test = 2131230768;
        public static final int btnSend150 = 2131230783;
        public static final int btnSend200 = 2131230784;
        public static final int btnSend300 = 2131230785;
        public static final int btn_neg = 2131230790;
        public static final int btn_pos = 2131230791;
        public static final int button = 2131230792;
        public static final int cancel_button = 2131230794;

        public static final int confirm_button = 2131230809;

        public static final int content_text = 2131230812;
        public static final int custom_icon = 2131230815;
        public static final int custom_image = 2131230816;
        public static final int custom_img_test = 2131230817;
        public static final int day = 2131230818;
        public static final int dialog_Group = 2131230821;
        public static final int dialog_marBottom = 2131230822;

        public static final int edittxt_result = 2131230826;
        public static final int error_frame = 2131230831;
        public static final int error_text_test = 2131230832;
        public static final int error_x = 2131230833;
        public static final int hour = 2131230853;

        public static final int id_back = 2131230856;
        public static final int id_bottom_ly = 2131230857;
        public static final int id_choose_dir = 2131230858;
        public static final int id_dir_item_count = 2131230859;
        public static final int id_dir_item_image = 2131230860;
        public static final int id_dir_item_name = 2131230861;
        public static final int id_enter = 2131230862;
        public static final int id_gridView = 2131230863;
        public static final int id_item_image = 2131230864;
        public static final int id_item_select = 2131230865;
        public static final int id_list_dir = 2131230866;
        public static final int id_top_ly = 2131230867;

        public static final int id_total_count = 2131230868;

        public static final int img_line = 2131230873;

        public static final int ivAnimation = 2131230876;

        public static final int lLayout_bg = 2131230889;
        public static final int layoutBdyl = 2131230896;
        public static final int layoutCancel = 2131230900;
        public static final int layoutGgqz = 2131230902;

        public static final int layoutSrxx = 2131230909;
        public static final int layoutXjsf = 2131230913;

        public static final int listView = 2131230922;
        public static final int loading = 2131230924;
        public static final int logo_img = 2131230925;
        public static final int mask_left = 2131230928;
        public static final int mask_right = 2131230929;
        public static final int min = 2131230932;
        public static final int month = 2131230937;

        public static final int pbBar = 2131230946;
        public static final int pop_layout = 2131230948;

        public static final int progressWheel = 2131230949;
        public static final int progress_dialog = 2131230951;

        public static final int sublistView = 2131231011;

        public static final int success_frame = 2131231014;
        public static final int success_text_test = 2131231015;
        public static final int success_tick = 2131231016;

        public static final int timePicker1 = 2131231027;

        public static final int title_text = 2131231031;

        public static final int tvDownloadInfo = 2131231055;

        public static final int tvScale = 2131231081;

        public static final int tv_custom_content = 2131231116;
        public static final int tv_custom_time = 2131231117;
        public static final int tv_custom_title = 2131231118;
        public static final int txt_0 = 2131231121;
        public static final int txt_1 = 2131231122;
        public static final int txt_2 = 2131231123;
        public static final int txt_3 = 2131231124;
        public static final int txt_4 = 2131231125;
        public static final int txt_5 = 2131231126;
        public static final int txt_6 = 2131231127;
        public static final int txt_7 = 2131231128;
        public static final int txt_msg = 2131231129;
        public static final int txt_title = 2131231130;
        public static final int under_text_test = 2131231131;
        public static final int warning_cancel_test = 2131231136;
        public static final int warning_confirm_test = 2131231137;
        public static final int warning_frame = 2131231138;
        public static final int x = 2131231143;
        public static final int y = 2131231144;
        public static final int year = 2131231145;
        public static final int z = 2131231146;

        private id()
        {
        }
    }

    public static final class layout
    {
        public static final int activity_lame = 2131361825;
        public static final int activity_main = 2131361827;
        public static final int alert_dialog = 2131361835;

        public static final int base_dialog_report = 2131361836;

        public static final int base_dialog_sendintegral = 2131361837;

        public static final int base_dialog_xml = 2131361838;

        public static final int imageloader = 2131361863;
        public static final int imageloader_grid_item = 2131361864;
        public static final int imageloader_list_dir = 2131361865;
        public static final int imageloader_list_dir_item = 2131361866;

        public static final int plugin_bind_view = 2131361880;
        public static final int popup_view_item = 2131361881;
        public static final int popup_view_list = 2131361882;
        public static final int popup_view_region = 2131361883;
        public static final int push_bind_link = 2131361886;

        public static final int timepicker = 2131361902;

        public static final int toast_view_alertdialog = 2131361903;

        private layout()
        {
        }
    }


    public static final class string
    {
        public static final int LOADING = 2131492864;
        public static final int Network_getstring = 2131492865;
        public static final int Network_loadstring = 2131492866;
        public static final int Network_noerror = 2131492867;
        public static final int Network_nonet = 2131492868;
        public static final int Network_oprstring = 2131492869;
        public static final int Network_returnerror = 2131492870;
        public static final int Network_texterror = 2131492871;

        public static final int action_settings = 2131492911;
        public static final int app_name = 2131492912;

        public static final int datepick_input = 2131492924;

        public static final int default_progressbar = 2131492925;
        public static final int dialog_cancel = 2131492926;

        public static final int dialog_default_title = 2131492927;
        public static final int dialog_ok = 2131492928;

        public static final int from_report_bdyl = 2131493010;
        public static final int from_report_ggqz = 2131493011;
        public static final int from_report_srxx = 2131493012;
        public static final int from_report_title = 2131493013;
        public static final int from_report_xjsf = 2131493014;

        public static final int hello_world = 2131493029;

        public static final int no_data = 2131493048;

        public static final int str_Prize = 2131493250;
        public static final int str_add = 2131493251;
        public static final int str_allpic = 2131493252;
        public static final int str_back = 2131493253;
        public static final int str_buy = 2131493254;
        public static final int str_cancel = 2131493255;
        public static final int str_choose = 2131493256;
        public static final int str_clear = 2131493257;
        public static final int str_clockplay = 2131493258;
        public static final int str_close = 2131493259;
        public static final int str_collect = 2131493260;
        public static final int str_comment = 2131493261;
        public static final int str_commentall = 2131493262;
        public static final int str_commenthint = 2131493263;
        public static final int str_copy = 2131493264;
        public static final int str_delete = 2131493265;
        public static final int str_duihuan = 2131493266;
        public static final int str_edituser = 2131493267;
        public static final int str_enter = 2131493268;
        public static final int str_issue = 2131493269;
        public static final int str_ling = 2131493270;
        public static final int str_menu = 2131493271;

        public static final int str_nodata = 2131493273;
        public static final int str_openmain = 2131493274;
        public static final int str_opr = 2131493275;
        public static final int str_picount = 2131493276;
        public static final int str_post = 2131493277;
        public static final int str_query = 2131493279;
        public static final int str_readnum = 2131493280;
        public static final int str_save = 2131493281;
        public static final int str_search = 2131493282;
        public static final int str_send = 2131493283;
        public static final int str_send150 = 2131493284;
        public static final int str_send200 = 2131493285;
        public static final int str_send300 = 2131493286;
        public static final int str_sendintegral = 2131493287;
        public static final int str_share = 2131493288;
        public static final int str_signature = 2131493289;

        public static final int str_welcome = 2131493293;
        public static final int str_welcometime = 2131493294;
        public static final int str_yaoqin = 2131493295;
        public static final int str_yaoqing = 2131493296;
        public static final int ver_currentver = 2131493298;
        public static final int ver_downbutton = 2131493299;
        public static final int ver_downerror = 2131493300;
        public static final int ver_downloading = 2131493301;
        public static final int ver_downsuccess = 2131493302;
        public static final int ver_downupdte = 2131493303;
        public static final int ver_existtask = 2131493304;

        public static final int ver_newappver = 2131493305;

        private string()
        {
        }
    }

    public static final class style
    {
        public static final int AlertDialogStyle = 2131558402;
        public static final int AppBaseTheme = 2131558406;
        public static final int AppTheme = 2131558407;

        public static final int DialogStyle = 2131558563;

        public static final int NotificationContent = 2131558565;
        public static final int NotificationTitle = 2131558566;

        public static final int PopupWindowAnimation = 2131558577;

        public static final int alert_dialog = 2131558757;
        public static final int anim_popup_dir = 2131558758;
        public static final int chat_voice_play_style = 2131558759;
        public static final int dialog = 2131558760;
        public static final int dialog_blue_button = 2131558761;
        public static final int setting_arrow_bg = 2131558766;
        public static final int setting_arrow_bg_white = 2131558767;

        public static final int setting_layout_bg = 2131558768;
        public static final int setting_layout_line = 2131558769;

        public static final int setting_layout_vline = 2131558770;
        public static final int setting_tittle_bg = 2131558771;
        public static final int show_nodata_bg = 2131558772;
        public static final int top_title_showtitle_main = 2131558774;
        public static final int top_title_showtitle_sub = 2131558775;
        public static final int top_tittle_arrow_main = 2131558777;
        public static final int top_tittle_arrow_sub = 2131558778;
        public static final int top_tittle_rightbutton_main = 2131558779;
        public static final int top_tittle_rightbutton_sub = 2131558780;

        public static final int top_tittle_rightmenu_main = 2131558782;
        public static final int top_tittle_rightmenu_sub = 2131558783;
        private style()
        {
        }
    }

    public static final class styleable
    {
        public static final int ProgressWheel_matProg_barColor = 0;
        public static final int ProgressWheel_matProg_barSpinCycleTime = 1;
        public static final int ProgressWheel_matProg_barWidth = 2;
        public static final int ProgressWheel_matProg_circleRadius = 3;
        public static final int ProgressWheel_matProg_fillRadius = 4;
        public static final int ProgressWheel_matProg_linearProgress = 5;
        public static final int ProgressWheel_matProg_progressIndeterminate = 6;
        public static final int ProgressWheel_matProg_rimColor = 7;
        public static final int ProgressWheel_matProg_rimWidth = 8;
        public static final int ProgressWheel_matProg_spinSpeed = 9;
        public static final int Rotate3dAnimation_fromDeg = 0;
        public static final int Rotate3dAnimation_pivotX = 1;
        public static final int Rotate3dAnimation_pivotY = 2;
        public static final int Rotate3dAnimation_rollType = 3;
        public static final int Rotate3dAnimation_toDeg = 4;

        public static final int[] ProgressWheel = new int[]{
                2130903225, 2130903226, 2130903227, 2130903228, 2130903229,
                2130903230, 2130903231, 2130903232, 2130903233, 2130903234};

        public static final int[] Rotate3dAnimation = new int[]{
                2130903178, 2130903252, 2130903253, 2130903292, 2130903361
        };

        private styleable()
        {
        }
    }
}
