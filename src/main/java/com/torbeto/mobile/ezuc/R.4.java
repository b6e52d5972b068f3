package com.torbeto.mobile.ezuc;

public final class R {

    public static final class layout {

        private layout() {} // not instantiable

        public static int activity_about = 0x7f0e001e;
        public static int activity_bulletin_detail = 0x7f0e001f;
        public static int activity_chat_msg_search = 0x7f0e0020;
        public static int activity_chat_room = 0x7f0e0021;
        public static int activity_chatroom_information = 0x7f0e0022;
        public static int activity_company_address_book = 0x7f0e0023;
        public static int activity_conference_list = 0x7f0e0024;
        public static int activity_connection_retry = 0x7f0e0025;
        public static int activity_contactinfo = 0x7f0e0026;
        public static int activity_external_address_book = 0x7f0e0027;
        public static int activity_import_contacts = 0x7f0e0028;
        public static int activity_keyborad = 0x7f0e0029;
        public static int activity_location = 0x7f0e002a;
        public static int activity_location_cn = 0x7f0e002b;
        public static int activity_login = 0x7f0e002c;
        public static int activity_main = 0x7f0e002d;
        public static int activity_mybirthday = 0x7f0e002e;
        public static int activity_notification = 0x7f0e002f;
        public static int activity_phone = 0x7f0e0030;
        public static int activity_phone_address_book = 0x7f0e0031;
        public static int activity_phone_income = 0x7f0e0032;
        public static int activity_picker_main = 0x7f0e0033;
        public static int activity_preview_image = 0x7f0e0034;
        public static int activity_preview_image_item = 0x7f0e0035;
        public static int activity_punch_confirm = 0x7f0e0036;
        public static int activity_record = 0x7f0e0037;
        public static int activity_screen_slide = 0x7f0e0038;
        public static int activity_select_contacts = 0x7f0e0039;
        public static int activity_show_image = 0x7f0e003a;
        public static int activity_show_image_item = 0x7f0e003b;
        public static int activity_tab_list = 0x7f0e003c;
        public static int activity_video = 0x7f0e003d;
        public static int activity_video_income = 0x7f0e003e;
        public static int activity_wechat_close = 0x7f0e003f;
        public static int activity_wechat_info = 0x7f0e0040;
        public static int activity_wechat_transfer = 0x7f0e0041;
        public static int activity_wifinotification = 0x7f0e0042;

        // list items
        public static int adapter_faq_child = 0x7f0e0043;
        public static int adapter_faq_header = 0x7f0e0044;
        public static int adapter_item_addcontact = 0x7f0e0045;
        public static int adapter_item_chatroom_customer_history_log = 0x7f0e0046;
        public static int adapter_item_chatroom_my = 0x7f0e0047;
        public static int adapter_item_chatroom_notice_file = 0x7f0e0048;
        public static int adapter_item_chatroom_notice_image = 0x7f0e0049;
        public static int adapter_item_chatroom_other = 0x7f0e004a;
        public static int adapter_item_chatroom_system = 0x7f0e004b;
        public static int adapter_item_company_address_book = 0x7f0e004c;
        public static int adapter_item_conference_list = 0x7f0e004d;
        public static int adapter_item_contact_list = 0x7f0e004e;
        public static int adapter_item_contactdepartment = 0x7f0e004f;
        public static int adapter_item_contactinfo = 0x7f0e0050;
        public static int adapter_item_dropdown = 0x7f0e0051;
        public static int adapter_item_empty = 0x7f0e0052;
        public static int adapter_item_groupparticipants = 0x7f0e0053;
        public static int adapter_item_list_header = 0x7f0e0054;
        public static int adapter_item_login_device_list = 0x7f0e0055;
        public static int adapter_item_outbound_prefix_list = 0x7f0e0056;
        public static int adapter_item_participants = 0x7f0e0057;
        public static int adapter_item_personal = 0x7f0e0058;
        public static int adapter_item_setting_category = 0x7f0e0059;
        public static int adapter_item_setting_detail_list = 0x7f0e005a;
        public static int adapter_item_setting_list = 0x7f0e005b;
        public static int adapter_item_setting_mycountry_list = 0x7f0e005c;
        public static int adapter_item_settings_detail = 0x7f0e005d;
        public static int adapter_item_singletext_arrow = 0x7f0e005e;
        public static int adapter_item_viewcontactdept = 0x7f0e005f;
        public static int adapter_item_voicemail_list = 0x7f0e0060;
        public static int adapter_item_voicemail_list_header = 0x7f0e0061;

        public static int addressbook_contact_popup = 0x7f0e0062;
        public static int addressbook_list_item = 0x7f0e0063;
        public static int base_layout = 0x7f0e006a;
        public static int bulletin_attachment_list_item = 0x7f0e006b;
        public static int bulletin_list_item = 0x7f0e006c;
        public static int chat_room_more_func_main = 0x7f0e006d;
        public static int contact_history_header = 0x7f0e0070;
        public static int contact_history_item = 0x7f0e0071;
        public static int contact_history_item_log = 0x7f0e0072;
        public static int contact_history_more = 0x7f0e0073;
        public static int contact_history_msg_search = 0x7f0e0074;
        public static int contact_list_item = 0x7f0e0075;
        public static int dialog_password = 0x7f0e0086;
        public static int dialog_progress = 0x7f0e0087;
        public static int dialog_wait = 0x7f0e0088;
        public static int download_dialog = 0x7f0e0089;
        public static int dropdown_menu = 0x7f0e008a;
        public static int emoticongridpanel = 0x7f0e008b;
        public static int emoticongridtem = 0x7f0e008c;
        public static int ext_transfer_dialog = 0x7f0e008f;
        public static int fax_doc_list_item = 0x7f0e0090;
        public static int fragment_about = 0x7f0e0091;
        public static int fragment_addmycontact = 0x7f0e0092;
        public static int fragment_address_book = 0x7f0e0093;
        public static int fragment_bulletin = 0x7f0e0094;
        public static int fragment_call_settings = 0x7f0e0095;
        public static int fragment_chat_settings = 0x7f0e0096;
        public static int fragment_company_address_book = 0x7f0e0097;
        public static int fragment_conference_list = 0x7f0e0098;
        public static int fragment_contact_history = 0x7f0e0099;
        public static int fragment_contactinfo = 0x7f0e009a;
        public static int fragment_enterprise = 0x7f0e009b;
        public static int fragment_fax_doc = 0x7f0e009c;
        public static int fragment_fetchpassword = 0x7f0e009d;
        public static int fragment_guide_page = 0x7f0e009e;
        public static int fragment_init_fax = 0x7f0e009f;
        public static int fragment_login = 0x7f0e00a0;
        public static int fragment_notification_settings = 0x7f0e00a1;
        public static int fragment_personal = 0x7f0e00a2;
        public static int fragment_personal_address_book = 0x7f0e00a3;
        public static int fragment_personal_data = 0x7f0e00a4;
        public static int fragment_phone_block = 0x7f0e00a5;
        public static int fragment_phone_history = 0x7f0e00a6;
        public static int fragment_phone_inbound_block_confirm = 0x7f0e00a7;
        public static int fragment_phone_outbound_block_confirm = 0x7f0e00a8;
        public static int fragment_phonegroup = 0x7f0e00a9;
        public static int fragment_punch_action = 0x7f0e00aa;
        public static int fragment_punch_history = 0x7f0e00ab;
        public static int fragment_read = 0x7f0e00ac;
        public static int fragment_servicecenter = 0x7f0e00ad;
        public static int fragment_setting = 0x7f0e00ae;
        public static int fragment_system_settings = 0x7f0e00af;
        public static int fragment_unread = 0x7f0e00b0;
        public static int fragment_update = 0x7f0e00b1;
        public static int fragment_video_call = 0x7f0e00b2;
        public static int fragment_video_hud = 0x7f0e00b3;
        public static int fragment_video_settings = 0x7f0e00b4;
        public static int fragment_viewmycontact = 0x7f0e00b5;
        public static int fragment_voice_mail = 0x7f0e00b6;
        public static int fragment_wechat_info = 0x7f0e00b7;
        public static int indexbar = 0x7f0e00bb;
        public static int item_contactinfo = 0x7f0e00bc;
        public static int item_deviceinfo = 0x7f0e00bd;
        public static int item_gallery_picture = 0x7f0e00be;
        public static int layout_spinner = 0x7f0e00bf;
        public static int listviewlayout = 0x7f0e00c1;
        public static int measure_item_conference_list = 0x7f0e00d7;
        public static int msg_read_list_item = 0x7f0e00d8;
        public static int notificationtimedialog = 0x7f0e0100;
        public static int phone_history_list_item = 0x7f0e0102;
        public static int phone_history_list_item_for_dialcheck = 0x7f0e0103;
        public static int phone_keypad = 0x7f0e0104;
        public static int phone_keypad_base = 0x7f0e0105;
        public static int phone_keypad_base_phone_activity = 0x7f0e0106;
        public static int phone_keypad_base_phone_activity_noplus = 0x7f0e0107;
        public static int popup_choose_pbx_site = 0x7f0e0120;
        public static int punch_history_list_item = 0x7f0e0121;
        public static int simpledialog = 0x7f0e0126;
        public static int simpledialog_date = 0x7f0e0127;
        public static int simpledialog_edit = 0x7f0e0128;
        public static int simpledialog_edit2 = 0x7f0e0129;
        public static int simpledialog_import_days = 0x7f0e012a;
        public static int simpledialog_listitem = 0x7f0e012b;
        public static int simpledialog_listitem_blue = 0x7f0e012c;
        public static int simpledialog_listview = 0x7f0e012d;
        public static int simpledialog_message = 0x7f0e012e;
        public static int simpledialog_selectablelistview = 0x7f0e012f;
        public static int single_roundlistview = 0x7f0e0130;
        public static int statusbar = 0x7f0e0132;
        public static int suggestion_item = 0x7f0e0133;
        public static int sys_recording_dialog = 0x7f0e0135;
        public static int view_advance_outbound_prefix_setting_textview_template = 0x7f0e0136;
        public static int view_advance_transfer_setting = 0x7f0e0137;
        public static int view_advance_transfer_setting_detail = 0x7f0e0138;
        public static int view_advance_transfer_setting_textview_template = 0x7f0e0139;
        public static int view_chat_item = 0x7f0e013a;
        public static int view_connection = 0x7f0e013b;
        public static int view_faq = 0x7f0e013c;
        public static int view_listview = 0x7f0e013d;
        public static int view_login_device = 0x7f0e013e;
        public static int view_mycontact = 0x7f0e013f;
        public static int view_notifycation = 0x7f0e0140;
        public static int view_office = 0x7f0e0141;
        public static int view_outboundprefix = 0x7f0e0142;
        public static int view_titlebar = 0x7f0e0143;
        public static int view_titlebar_chatroom = 0x7f0e0144;
        public static int view_voicesettingmainpage = 0x7f0e0145;
        public static int view_voicesettingseditor = 0x7f0e0146;
        public static int view_voicesettingslanguage = 0x7f0e0147;
        public static int voice_dialog = 0x7f0e0148;
        public static int webview = 0x7f0e0149;
        public static int welcome = 0x7f0e014a;
    }

    public static final class plurals {

        private plurals() {} // not instantiable

        public static int charCount = 0x7f110000;

        public static int dayCount = 0x7f110001;

        public static int documentCount = 0x7f110002;

        public static int fileCount = 0x7f110003;

        public static int hrCount = 0x7f110004;

        public static int minCount = 0x7f110005;

        public static int newBulletinCount = 0x7f110007;

        public static int newFaxCount = 0x7f110008;

        public static int pageCount = 0x7f110009;

        public static int personCount = 0x7f11000a;

        public static int photoCount = 0x7f11000b;

        public static int pictureCount = 0x7f11000c;

        public static int secCount = 0x7f110010;

        public static int secondCount = 0x7f110011;

        public static int timeCount = 0x7f110012;

        public static int videoCount = 0x7f110013;

        public static int yearCount = 0x7f110014;
    }

    public static final class raw {

        private raw() {} // not instantiable

        public static int hangupbell8k60 = 0x7f120001;
        public static int kick = 0x7f120002;
        public static int mute = 0x7f120003;
    }

    /**
     * String resource identifiers, each resolved to the string
     * value by the runtime.
     */
    public static final class string {

        public static int abook_alphabet = 0x7f13001b;

        public static int abook_birthday = 0x7f13001c;

        public static int abook_btn_cancel_import = 0x7f13001d;

        public static int abook_btn_delete_with_count = 0x7f13001e;

        public static int abook_btn_deselect_all = 0x7f13001f;

        public static int abook_btn_import = 0x7f130020;

        public static int abook_btn_import_with_count = 0x7f130021;

        public static int abook_btn_next_step = 0x7f130022;

        public static int abook_btn_select_all = 0x7f130023;

        public static int abook_company_address_book = 0x7f130024;

        public static int abook_confirm_call_other_num = 0x7f130025;

        public static int abook_confirm_cancel_import_process = 0x7f130026;

        public static int abook_confirm_clear_birthday = 0x7f130027;

        public static int abook_confirm_mycontact_delete = 0x7f130028;

        public static int abook_department = 0x7f130029;

        public static int abook_department_s = 0x7f13002a;

        public static int abook_email = 0x7f13002b;

        public static int abook_emp_contact_deleted_full = 0x7f13002c;

        public static int abook_extension = 0x7f13002d;

        public static int abook_extension_s = 0x7f13002e;

        public static int abook_fun_add_to_my_chatrooms = 0x7f13002f;

        public static int abook_fun_add_to_my_favorites = 0x7f130030;

        public static int abook_gender_man = 0x7f130031;

        public static int abook_gender_other = 0x7f130032;

        public static int abook_gender_woman = 0x7f130033;

        public static int abook_home = 0x7f130034;

        public static int abook_label_gender_config = 0x7f130035;

        public static int abook_label_import_no_select = 0x7f130036;

        public static int abook_label_public_phone = 0x7f130037;

        public static int abook_mobile = 0x7f130038;

        public static int abook_my_chatrooms = 0x7f130039;

        public static int abook_my_favorites = 0x7f13003a;

        public static int abook_mycontact_deleted = 0x7f13003b;

        public static int abook_mycontact_label_company_name = 0x7f13003c;

        public static int abook_mycontact_label_department = 0x7f13003d;

        public static int abook_mycontact_label_job_title = 0x7f13003e;

        public static int abook_mycontact_list = 0x7f13003f;

        public static int abook_mycontact_placeholder_general = 0x7f130040;

        public static int abook_mycontact_placeholder_name = 0x7f130041;

        public static int abook_notice_account_deleted = 0x7f130042;

        public static int abook_notice_account_invalid = 0x7f130043;

        public static int abook_notice_image_is_uploading = 0x7f130044;

        public static int abook_notice_import_exceed_maxsize_2000 = 0x7f130045;

        public static int abook_notice_import_success = 0x7f130046;

        public static int abook_notice_mporting = 0x7f130047;

        public static int abook_office = 0x7f130048;

        public static int abook_phone_address_book = 0x7f130049;

        public static int abook_phone_contact_deleted = 0x7f13004a;

        public static int abook_placeholder_plz_enter_phone_num = 0x7f13004b;

        public static int abook_popup_btn_chat = 0x7f13004c;

        public static int abook_popup_btn_data = 0x7f13004d;

        public static int abook_popup_btn_location = 0x7f13004e;

        public static int abook_popup_btn_punchcard = 0x7f13004f;

        public static int abook_popup_btn_talk = 0x7f130050;

        public static int abook_popup_btn_video = 0x7f130051;

        public static int abook_sort_menu_status = 0x7f130052;

        public static int abook_title_all_contacts = 0x7f130053;

        public static int abook_title_invite_contacts = 0x7f130054;

        public static int abook_title_phone_invite_picker = 0x7f130055;

        public static int abook_title_phone_transfer_picker = 0x7f130056;

        public static int abook_title_select_participant_to_reply = 0x7f130057;

        public static int abook_title_send_email_dialog = 0x7f130058;

        public static int abook_validation_email_format_incorrect = 0x7f130059;

        public static int abook_validation_email_length_incorrect = 0x7f13005a;

        public static int abook_validation_phone_format_incorrect = 0x7f13005b;

        public static int abook_validation_phone_format_incorrect_short = 0x7f13005c;

        public static int agent_call_attachdata_conf = 0x7f130060;

        public static int agent_call_attachdata_show = 0x7f130061;

        public static int agent_call_screen_pop = 0x7f130062;

        public static int agent_call_screen_pop_select = 0x7f130063;

        public static int agent_login_failed_emp_not_found = 0x7f130064;

        public static int agent_login_failed_emp_off_duty = 0x7f130065;

        public static int agent_login_failed_general = 0x7f130066;

        public static int agent_login_failed_missing_id = 0x7f130067;

        public static int agent_login_failed_missing_media_types = 0x7f130068;

        public static int agent_login_failed_no_agent_role = 0x7f130069;

        public static int agent_logout_failed_general = 0x7f13006a;

        public static int agent_logout_failed_not_allowed = 0x7f13006b;

        public static int agent_logout_failed_not_login = 0x7f13006c;

        public static int agent_media_chat = 0x7f13006d;

        public static int agent_media_phone = 0x7f13006e;

        public static int agent_skill_level_high = 0x7f13006f;

        public static int agent_skill_level_low = 0x7f130070;

        public static int agent_skill_level_medium = 0x7f130071;

        public static int agent_skill_level_top = 0x7f130072;

        public static int agent_skill_level_unknown = 0x7f130073;

        public static int agent_state_acw = 0x7f130074;

        public static int agent_state_aux = 0x7f130075;

        public static int agent_state_busy = 0x7f130076;

        public static int agent_state_change_failed_devices_not_ready = 0x7f130077;

        public static int agent_state_change_failed_not_login = 0x7f130078;

        public static int agent_state_change_failed_on_assignment = 0x7f130079;

        public static int agent_state_change_failed_state = 0x7f13007a;

        public static int agent_state_dialog_auto_ready_note = 0x7f13007b;

        public static int agent_state_dialog_auto_ready_off = 0x7f13007c;

        public static int agent_state_dialog_auto_ready_on = 0x7f13007d;

        public static int agent_state_dialog_auto_ready_timer = 0x7f13007e;

        public static int agent_state_dialog_auto_ready_unit = 0x7f13007f;

        public static int agent_state_dialog_label = 0x7f130080;

        public static int agent_state_dialog_mediatypes_label = 0x7f130081;

        public static int agent_state_dialog_option_auto_login = 0x7f130082;

        public static int agent_state_dialog_option_auto_logout = 0x7f130083;

        public static int agent_state_dialog_option_aux = 0x7f130084;

        public static int agent_state_dialog_option_login = 0x7f130085;

        public static int agent_state_dialog_option_logout = 0x7f130086;

        public static int agent_state_dialog_option_ready = 0x7f130087;

        public static int agent_state_dialog_queue_info = 0x7f130088;

        public static int agent_state_dialog_state_label = 0x7f130089;

        public static int agent_state_dialog_tooltip = 0x7f13008a;

        public static int agent_state_label = 0x7f13008b;

        public static int agent_state_login = 0x7f13008c;

        public static int agent_state_logout = 0x7f13008d;

        public static int agent_state_offline = 0x7f13008e;

        public static int agent_state_ready = 0x7f13008f;

        public static int agent_state_ring = 0x7f130090;

        public static int app_name = 0x7f130092;

        public static int att_dnd_is_off = 0x7f130094;

        public static int att_dnd_is_on = 0x7f130095;

        public static int bulletin_all = 0x7f13009e;

        public static int bulletin_file_menu_title = 0x7f13009f;

        public static int bulletin_mark = 0x7f1300a0;

        public static int bulletin_no_data = 0x7f1300a1;

        public static int bulletin_no_marked_data = 0x7f1300a2;

        public static int bulletin_no_unread_data = 0x7f1300a3;

        public static int bulletin_unread = 0x7f1300a4;

        public static int call_btn_abandon = 0x7f1300a5;

        public static int call_btn_abandon_invite = 0x7f1300a6;

        public static int call_btn_abandon_transfer = 0x7f1300a7;

        public static int call_btn_answer = 0x7f1300a8;

        public static int call_btn_answer_video = 0x7f1300a9;

        public static int call_btn_answer_videocall = 0x7f1300aa;

        public static int call_btn_callback = 0x7f1300ab;

        public static int call_btn_callback_video = 0x7f1300ac;

        public static int call_btn_dial = 0x7f1300ad;

        public static int call_btn_dial_line2 = 0x7f1300ae;

        public static int call_btn_dial_line2_video = 0x7f1300af;

        public static int call_btn_dial_video = 0x7f1300b0;

        public static int call_btn_dial_w_space = 0x7f1300b1;

        public static int call_btn_hangup = 0x7f1300b2;

        public static int call_btn_hold = 0x7f1300b3;

        public static int call_btn_invite = 0x7f1300b4;

        public static int call_btn_join = 0x7f1300b5;

        public static int call_btn_make_call_w_space = 0x7f1300b6;

        public static int call_btn_mute = 0x7f1300b7;

        public static int call_btn_record = 0x7f1300b8;

        public static int call_btn_reject = 0x7f1300b9;

        public static int call_btn_speaker = 0x7f1300ba;

        public static int call_btn_transfer = 0x7f1300bb;

        public static int call_btn_video_mute = 0x7f1300bc;

        public static int call_caller_unknown = 0x7f1300bd;

        public static int call_in_call_now = 0x7f1300be;

        public static int call_invite_failed_line0_hangup = 0x7f1300bf;

        public static int call_label_dialing = 0x7f1300c0;

        public static int call_label_in_call = 0x7f1300c1;

        public static int call_label_ringing = 0x7f1300c2;

        public static int call_label_video_ringing = 0x7f1300c3;

        public static int call_msg_audio_channels_issue = 0x7f1300c4;

        public static int call_no_phone_num_to_dial = 0x7f1300c5;

        public static int call_notice_call_hold_on = 0x7f1300c6;

        public static int call_notice_call_muted = 0x7f1300c7;

        public static int call_notice_call_recording_on = 0x7f1300c8;

        public static int call_notice_contact_deleted = 0x7f1300c9;

        public static int call_notice_invite_join_conference_failed = 0x7f1300ca;

        public static int call_notice_invite_join_conference_success = 0x7f1300cb;

        public static int call_notice_make_three_way_calling_failed = 0x7f1300cc;

        public static int call_notice_make_three_way_calling_success = 0x7f1300cd;

        public static int call_notice_prefix_incorrect = 0x7f1300ce;

        public static int call_notice_speaker_on = 0x7f1300cf;

        public static int call_notice_two_step_transfer_failed = 0x7f1300d0;

        public static int call_notice_two_step_transfer_success = 0x7f1300d1;

        public static int call_play_volume_too_low = 0x7f1300d9;

        public static int call_record_not_allow_while_hold = 0x7f1300da;

        public static int call_send_timeout = 0x7f1300db;

        public static int call_status_dialin = 0x7f1300dc;

        public static int call_status_dialout = 0x7f1300dd;

        public static int call_status_miss = 0x7f1300de;

        public static int call_status_reject = 0x7f1300df;

        public static int call_title_meetme_hangup_confirm = 0x7f1300e0;

        public static int call_title_select_number_to_call_phone = 0x7f1300e1;

        public static int call_title_select_number_to_call_video = 0x7f1300e2;

        public static int call_transfer_failed_line0_hangup = 0x7f1300e3;

        public static int call_transfer_format = 0x7f1300e4;

        public static int call_transfer_hardphone_failed = 0x7f1300e5;

        public static int call_transfer_hardphone_success = 0x7f1300e6;

        public static int call_transfer_success = 0x7f1300e7;

        public static int call_type_three_way_calling = 0x7f1300e8;

        public static int capture_format_change_text = 0x7f1300e9;

        public static int chat_action_doc2email_body = 0x7f1300f0;

        public static int chat_action_doc2email_title = 0x7f1300f1;

        public static int chat_action_text2email_body = 0x7f1300f2;

        public static int chat_action_text2email_title = 0x7f1300f3;

        public static int chat_all_selected_item = 0x7f1300f4;

        public static int chat_audio_move_back_to_send_btn = 0x7f1300f5;

        public static int chat_audio_press_to_record = 0x7f1300f6;

        public static int chat_audio_record_remaining_time = 0x7f1300f7;

        public static int chat_audio_record_time_limit = 0x7f1300f8;

        public static int chat_audio_record_timeout = 0x7f1300f9;

        public static int chat_audio_release_outside_cancel = 0x7f1300fa;

        public static int chat_audio_release_to_stop_record = 0x7f1300fb;

        public static int chat_btn_play = 0x7f1300fc;

        public static int chat_btn_rec_export = 0x7f1300fd;
    }
}
