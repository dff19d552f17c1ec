package cn.belvilio.ummengfb;

public final class R {

    public static final class anim {
        public static final int umeng_fb_audio_play_anim = 2130968596;
        public static final int umeng_fb_dialog_enter_anim = 2130968597;
        public static final int umeng_fb_dialog_exit_anim = 2130968598;
    }

    public static final class array {
        public static final int umeng_fb_contact_key_array = 2131427328;
        public static final int umeng_fb_contact_type_array = 2131427329;
        public static final int umeng_fb_tabs_title = 2131427330;
    }

    public static final class color {
        public static final int umeng_fb_audo_dialog_bg = 2131492936;
        public static final int umeng_fb_background = 2131492937;
        public static final int umeng_fb_gray = 2131492938;
        public static final int umeng_fb_lightblue = 2131492939;
        public static final int umeng_fb_line = 2131492940;
        public static final int umeng_fb_secondary_text_light = 2131492941;
        public static final int umeng_fb_tab_bg_pressed = 2131492942;
        public static final int umeng_fb_white = 2131492943;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165191;
        public static final int activity_vertical_margin = 2131165200;
        public static final int umeng_fb_item_content_size = 2131165217;
        public static final int umeng_fb_item_height = 2131165218;
        public static final int umeng_fb_item_line_height = 2131165219;
        public static final int umeng_fb_item_time_size = 2131165220;
        public static final int umeng_fb_normal_size = 2131165221;
        public static final int umeng_fb_record_btn_text_size = 2131165222;
        public static final int umeng_fb_spinner_padding_left = 2131165223;
    }

    public static final class drawable {
        public static final int close_button = 2130837641;
        public static final int ic_launcher = 2130837725;
        public static final int open_button = 2130837789;
        public static final int umeng_fb_action_replay = 2130837922;
        public static final int umeng_fb_arrow_right = 2130837923;
        public static final int umeng_fb_audio_dialog_cancel = 2130837924;
        public static final int umeng_fb_audio_dialog_content = 2130837925;
        public static final int umeng_fb_audio_play_01 = 2130837926;
        public static final int umeng_fb_audio_play_02 = 2130837927;
        public static final int umeng_fb_audio_play_03 = 2130837928;
        public static final int umeng_fb_audio_play_bg = 2130837929;
        public static final int umeng_fb_help_tab_bg = 2130837930;
        public static final int umeng_fb_keyboard = 2130837931;
        public static final int umeng_fb_plus = 2130837932;
        public static final int umeng_fb_record = 2130837933;
        public static final int umeng_fb_round_white_bg = 2130837934;
    }

    public static final class id {
        public static final int action_new_conversation = 2131559139;
        public static final int container = 2131558436;
        public static final int fb_reply_item_view_line = 2131559100;
        public static final int fb_reply_item_view_tag = 2131559099;
        public static final int notification_large_icon = 2131558868;
        public static final int notification_small_icon = 2131558871;
        public static final int notification_text = 2131558870;
        public static final int notification_title = 2131558869;
        public static final int umeng_fb_action_collapse = 2131559084;
        public static final int umeng_fb_audio_dialog_count_down_tag_tv = 2131559082;
        public static final int umeng_fb_audio_dialog_count_down_tv = 2131559080;
        public static final int umeng_fb_audio_dialog_count_tv = 2131559081;
        public static final int umeng_fb_audio_dialog_layout = 2131559079;
        public static final int umeng_fb_contact_spinner = 2131559094;
        public static final int umeng_fb_contact_title = 2131559083;
        public static final int umeng_fb_container = 2131559076;
        public static final int umeng_fb_help_pager = 2131559078;
        public static final int umeng_fb_help_tabs = 2131559077;
        public static final int umeng_fb_image_detail_imageview = 2131559090;
        public static final int umeng_fb_input_layout = 2131559091;
        public static final int umeng_fb_keyboard_tag_btn = 2131559101;
        public static final int umeng_fb_plus_btn = 2131559098;
        public static final int umeng_fb_question = 2131559089;
        public static final int umeng_fb_record_btn = 2131559102;
        public static final int umeng_fb_record_tag_btn = 2131559097;
        public static final int umeng_fb_reply_audio_duration = 2131559106;
        public static final int umeng_fb_reply_audio_layout = 2131559104;
        public static final int umeng_fb_reply_audio_play_anim = 2131559105;
        public static final int umeng_fb_reply_content = 2131559109;
        public static final int umeng_fb_reply_content_layout = 2131559103;
        public static final int umeng_fb_reply_date = 2131559107;
        public static final int umeng_fb_reply_image = 2131559110;
        public static final int umeng_fb_reply_item_view_line = 2131559093;
        public static final int umeng_fb_reply_item_view_tag = 2131559092;
        public static final int umeng_fb_reply_list = 2131559088;
        public static final int umeng_fb_resend = 2131559108;
        public static final int umeng_fb_send_btn = 2131559095;
        public static final int umeng_fb_send_content = 2131559096;
        public static final int umeng_fb_send_layout = 2131559086;
        public static final int umeng_fb_spinnerTarget = 2131559085;
        public static final int umeng_fb_swipe_container = 2131559087;
        public static final int umeng_fb_welcome_info = 2131559111;
        public static final int fb_fragment_activity_btn = 2131558630;
        public static final int fb_help_activity_btn = 2131558631;
        public static final int multi_conversation_btn = 2131558633;
        public static final int item_detail_container = 2131558517;
        public static final int item_list = 2131558518;
        public static final int sdk_fb_activity_btn = 2131558632;
    }

    public static final class layout {
        public static final int notification_view = 2130903153;
        public static final int umeng_fb_activity_conversation = 2130903199;
        public static final int umeng_fb_activity_help = 2130903200;
        public static final int umeng_fb_activity_main = 2130903201;
        public static final int umeng_fb_audio_dialog = 2130903202;
        public static final int umeng_fb_contact = 2130903203;
        public static final int umeng_fb_contact_spinner = 2130903204;
        public static final int umeng_fb_fragment = 2130903205;
        public static final int umeng_fb_fragment_question = 2130903206;
        public static final int umeng_fb_image_dialog = 2130903207;
        public static final int umeng_fb_input_contact = 2130903208;
        public static final int umeng_fb_input_conversation = 2130903209;
        public static final int umeng_fb_input_conversation_audio = 2130903210;
        public static final int umeng_fb_reply_item_audio = 2130903211;
        public static final int umeng_fb_reply_item_image = 2130903212;
        public static final int umeng_fb_reply_item_text = 2130903213;
        public static final int umeng_fb_welcome_item = 2130903214;
        public static final int activity_item_detail = 2130903074;
        public static final int activity_item_list = 2130903075;
        public static final int activity_item_twopane = 2130903076;
        public static final int activity_main = 2130903077;
        public static final int activity_test = 2130903079;
        public static final int fragment_main = 2130903103;
    }

    public static final class menu {
        public static final int multi_conversation = 2131623949;
    }

    public static final class raw {
        public static final int xinwenlianbo = 2131034115;
    }

    public static final class string {
        public static final int action_feedback = 2131099756;
        public static final int action_new_conversation = 2131099757;
        public static final int action_settings = 2131099648;
        public static final int fb_fragment_activity = 2131099888;
        public static final int fb_help_activity = 2131099889;
        public static final int feedback_title = 2131099907;
        public static final int hello_world = 2131099654;
        public static final int multi_conversation_activity = 2131099995;
        public static final int sdk_fb_activity = 2131100148;
        public static final int title_item_list = 2131100223;
        public static final int umeng_fb_back = 2131099697;
        public static final int umeng_fb_change_contact_title = 2131099698;
        public static final int umeng_fb_contact_email = 2131099699;
        public static final int umeng_fb_contact_info = 2131099700;
        public static final int umeng_fb_contact_info_hint = 2131099701;
        public static final int umeng_fb_contact_key_email = 2131099702;
        public static final int umeng_fb_contact_key_other = 2131099703;
        public static final int umeng_fb_contact_key_phone = 2131099704;
        public static final int umeng_fb_contact_key_qq = 2131099705;
        public static final int umeng_fb_contact_other = 2131099706;
        public static final int umeng_fb_contact_phone = 2131099707;
        public static final int umeng_fb_contact_qq = 2131099708;
        public static final int umeng_fb_contact_save = 2131099709;
        public static final int umeng_fb_count_down = 2131099710;
        public static final int umeng_fb_feedback = 2131099711;
        public static final int umeng_fb_no_record_permission = 2131099712;
        public static final int umeng_fb_notification_content_formatter_multiple_msg = 2131099713;
        public static final int umeng_fb_notification_content_formatter_single_msg = 2131099714;
        public static final int umeng_fb_notification_ticker_text = 2131099715;
        public static final int umeng_fb_please_select_picture = 2131099716;
        public static final int umeng_fb_press_speech = 2131099717;
        public static final int umeng_fb_questions_anwser = 2131100230;
        public static final int umeng_fb_questions_question = 2131100231;
        public static final int umeng_fb_record_fail = 2131099718;
        public static final int umeng_fb_record_time_short = 2131099719;
        public static final int umeng_fb_release_cancel = 2131099720;
        public static final int umeng_fb_release_send = 2131099721;
        public static final int umeng_fb_reply_content_default = 2131099722;
        public static final int umeng_fb_send = 2131099723;
        public static final int umeng_fb_send_fail = 2131099724;
        public static final int umeng_fb_sending = 2131099725;
        public static final int umeng_fb_slide_up_cancel = 2131099726;
        public static final int umeng_fb_time_minutes_ago = 2131099727;
        public static final int umeng_fb_time_pre_year_format = 2131099728;
        public static final int umeng_fb_time_right_now = 2131099729;
        public static final int umeng_fb_time_this_year_format = 2131099730;
        public static final int umeng_fb_title = 2131099731;
        public static final int umeng_fb_write_contact_title = 2131099732;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361849;
        public static final int umeng_fb_image_dialog_anim = 2131361906;
        public static final int umeng_fb_speech_dialog_style = 2131361907;
    }
}
