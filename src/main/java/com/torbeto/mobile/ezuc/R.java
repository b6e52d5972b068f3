package com.torbeto.mobile.ezuc;

// Generated resource class R. The nested drawable and id classes hold integer
// constants for drawable and view resource ids.
public final class R {
    public static final class dimen {
        public static int about_appicon_margintop=0x7f070051;
        public static int about_copyright_labelfontsize=0x7f070052;
        public static int about_copyrigtht_marginhorizontal=0x7f070053;
        public static int about_copyrigtht_marginvertical=0x7f070054;
        public static int about_versionfontsize=0x7f070055;
        public static int about_versiontext_marginbottom=0x7f070056;
        public static int about_versiontext_margintop=0x7f070057;
        public static int addressbook_contact_popup_text=0x7f070058;
        public static int addressbook_indicator_right=0x7f070059;
        public static int addressbook_paddingright=0x7f07005a;
        public static int addressbook_paddingvertical=0x7f07005b;
        public static int bg_ic_button_text=0x7f07005d;
        public static int bottom_button_back=0x7f07005e;
        public static int btn_panel_hieght=0x7f07005f;
        public static int bulletin_att_padding_top_bottom=0x7f070060;
        public static int bulletin_detail_content_bottom=0x7f070061;
        public static int bulletin_detail_margin_left_right=0x7f070062;
        public static int bulletin_detail_margin_top_bottom=0x7f070063;
        public static int bulletin_list_margin_left_right=0x7f070064;
        public static int bulletin_list_margin_top_bottom=0x7f070065;
        public static int bulletin_subject_detail_margin_bottom=0x7f070066;
        public static int bulletin_subject_margin_top_bottom=0x7f070067;
        public static int button_drawable_paddind_wide=0x7f070068;
        public static int button_drawable_padding=0x7f070069;
        public static int button_height=0x7f07006a;
        public static int chat_btn_margin=0x7f07006e;
        public static int chat_gridpadding=0x7f07006f;
        public static int chat_photo_thumbnail_height=0x7f070070;
        public static int chat_photo_thumbnail_width=0x7f070071;
        public static int chat_room_add_my_favorite_txt=0x7f070072;
        public static int chat_room_phone_state_txt=0x7f070073;
        public static int chat_toolbar_btn_margin=0x7f070074;
        public static int chat_toolbar_btn_size=0x7f070075;
        public static int chatexpression_fontsize=0x7f070076;
        public static int chatroom_extfunctionbtn_height=0x7f070077;
        public static int chatroom_extfunctionbtn_width=0x7f070078;
        public static int chatroom_message_icon_margin=0x7f070079;
        public static int chatroom_message_margin=0x7f07007a;
        public static int chatroom_progressbar_height=0x7f07007b;
        public static int chatroom_recordbutton_height=0x7f07007c;
        public static int chatroom_voice_margin=0x7f07007d;
        public static int chatroom_voice_tip_radius=0x7f07007e;
        public static int conference_list_item_confNo=0x7f070087;
        public static int conference_list_item_summary=0x7f070088;
        public static int conference_list_item_title=0x7f070089;
        public static int conference_list_toprowheight=0x7f07008a;
        public static int contactcard_btnheight=0x7f07008b;
        public static int contactcard_btntext_paddingtop=0x7f07008c;
        public static int contactcard_extbtn_padding=0x7f07008d;
        public static int contactcard_favior_marginright=0x7f07008e;
        public static int contactcard_height=0x7f07008f;
        public static int contactcard_pdding_horizontal=0x7f070090;
        public static int contactcard_status_margin_left=0x7f070091;
        public static int contactcard_width=0x7f070092;
        public static int contactinfo_btn_fontsize=0x7f070093;
        public static int contactinfo_btn_gap=0x7f070094;
        public static int contactinfo_bubble_marginleft=0x7f070095;
        public static int contactinfo_bubble_margintop=0x7f070096;
        public static int contactinfo_contactname_fontsize=0x7f070097;
        public static int contactinfo_editphototextmarginbottom=0x7f070098;
        public static int contactinfo_icon_size=0x7f070099;
        public static int contactinfo_listitem_gap=0x7f07009a;
        public static int contactinfo_listitem_padding=0x7f07009b;
        public static int contactinfo_listmaintext_fontsize=0x7f07009c;
        public static int contactinfo_listmargintop=0x7f07009d;
        public static int contactinfo_listsubtext_fontsize=0x7f07009e;
        public static int contactinfo_padding_horizontal=0x7f07009f;
        public static int contactinfo_padding_vertial=0x7f0700a0;
        public static int contactinfo_phoneeditor_height=0x7f0700a1;
        public static int contactinfo_photo_marginright=0x7f0700a2;
        public static int contactinfo_text_padding=0x7f0700a3;
        public static int default_circle_indicator_radius=0x7f0700a5;
        public static int default_circle_indicator_stroke_width=0x7f0700a6;
        public static int default_line_indicator_gap_width=0x7f0700a7;
        public static int default_line_indicator_line_width=0x7f0700a8;
        public static int default_line_indicator_stroke_width=0x7f0700a9;
        public static int default_padding=0x7f0700ac;
        public static int default_textpadding=0x7f0700ad;
        public static int default_title_indicator_clip_padding=0x7f0700ae;
        public static int default_title_indicator_footer_indicator_height=0x7f0700af;
        public static int default_title_indicator_footer_indicator_underline_padding=0x7f0700b0;
        public static int default_title_indicator_footer_line_height=0x7f0700b1;
        public static int default_title_indicator_footer_padding=0x7f0700b2;
        public static int default_title_indicator_text_size=0x7f0700b3;
        public static int default_title_indicator_title_padding=0x7f0700b4;
        public static int default_title_indicator_top_padding=0x7f0700b5;
        public static int dialog_edit_padding=0x7f0700e6;
        public static int dialog_itemheight=0x7f0700e7;
        public static int dialog_padding=0x7f0700e8;
        public static int dialog_password_padding=0x7f0700e9;
        public static int dialog_titlebar_height=0x7f0700ea;
        public static int dialog_width=0x7f0700eb;
        public static int double_padding=0x7f0700ee;
        public static int double_textpadding=0x7f0700ef;
        public static int dropdown_item_height=0x7f0700f0;
        public static int dropdown_item_width=0x7f0700f1;
        public static int edit_btn_margin_right=0x7f0700f2;
        public static int emotion_height=0x7f0700f3;
        public static int emotion_horizontalgap=0x7f0700f4;
        public static int emotion_verticalgap=0x7f0700f5;
        public static int emotion_width=0x7f0700f6;
        public static int enterprise_padding_left_right=0x7f0700f7;
        public static int expression_panel_height=0x7f0700fa;
        public static int fab_stroke_width=0x7f070104;
        public static int faq_child_padding_right=0x7f070105;
        public static int faq_divider_height=0x7f070106;
        public static int faq_header_padding_horizontal=0x7f070107;
        public static int fax_item_margin_right=0x7f07010b;
        public static int fax_photo_thumbnail_height=0x7f07010c;
        public static int fax_photo_thumbnail_width=0x7f07010d;
        public static int fontsize_0=0x7f07010e;
        public static int fontsize_1=0x7f07010f;
        public static int fontsize_10=0x7f070110;
        public static int fontsize_11=0x7f070111;
        public static int fontsize_12=0x7f070112;
        public static int fontsize_2=0x7f070113;
        public static int fontsize_3=0x7f070114;
        public static int fontsize_4=0x7f070115;
        public static int fontsize_5=0x7f070116;
        public static int fontsize_6=0x7f070117;
        public static int fontsize_7=0x7f070118;
        public static int fontsize_8=0x7f070119;
        public static int fontsize_9=0x7f07011a;
        public static int fontsize_chatmsg=0x7f07011b;
        public static int fontsize_chatmsg_sub=0x7f07011c;
        public static int fontsize_chatref=0x7f07011d;
        public static int fontsize_chatsender=0x7f07011e;
        public static int fontsize_chattime=0x7f07011f;
        public static int fontsize_index_bar=0x7f070120;
        public static int fontsize_reconnect_content=0x7f070121;
        public static int fontsize_reconnect_title=0x7f070122;
        public static int fontsize_status_bar=0x7f070123;
        public static int generic_list_item_margin_left_right=0x7f070124;
        public static int guide_btn_paddingbottom_1=0x7f070143;
        public static int guide_btn_paddingbottom_2=0x7f070144;
        public static int guide_header_margin_top=0x7f070145;
        public static int half_padding=0x7f070146;
        public static int header_item_padding_horizontal=0x7f070147;
        public static int header_item_padding_vertical=0x7f070148;
        public static int header_item_padding_vertical_big=0x7f070149;
        public static int incoming_phone_padding=0x7f070154;
        public static int incoming_phone_photo=0x7f070155;
        public static int incoming_phone_photo_circle_margin_1=0x7f070156;
        public static int incoming_phone_photo_circle_margin_2=0x7f070157;
        public static int incoming_phone_photo_circle_margin_3=0x7f070158;
        public static int incoming_phone_photo_margin_bottom=0x7f070159;
        public static int incoming_phone_photo_margin_top=0x7f07015a;
        public static int incoming_phone_title=0x7f07015b;
        public static int keypad_btn_fontsize=0x7f070161;
        public static int keypad_btn_height=0x7f070162;
        public static int keypadinout_paddingLeft=0x7f070163;
        public static int keypadinout_paddingRight=0x7f070164;
        public static int list_divider_height=0x7f07016a;
        public static int list_divider_height2=0x7f07016b;
        public static int listitemoutline=0x7f07016c;
        public static int listitemradius=0x7f07016d;
        public static int listview_margin=0x7f07016e;
        public static int listview_margin_checkbox=0x7f07016f;
        public static int login_forgetpassword_btnpadding=0x7f070170;
        public static int login_logo_marginbottom=0x7f070171;
        public static int login_logo_margintop=0x7f070172;
        public static int login_officeitemheight=0x7f070173;
        public static int login_pane_padding=0x7f070174;
        public static int login_pane_padding_bottom=0x7f070175;
        public static int login_progressbar_marginbottom=0x7f070176;
        public static int login_progresstext_marginbottom=0x7f070177;
        public static int loginitembtnpaddinghorizontal=0x7f070178;
        public static int loginitembtnpaddingtop=0x7f070179;
        public static int loginitemgrouppaddingtop_advance=0x7f07017a;
        public static int loginitemheight=0x7f07017b;
        public static int navibar_action_padding=0x7f0704ce;
        public static int navibar_chat_btn_gap=0x7f0704cf;
        public static int navibar_chat_btn_top=0x7f0704d0;
        public static int navibar_icon_margin=0x7f0704d1;
        public static int navibar_icon_margin_end=0x7f0704d2;
        public static int navibar_icon_margin_start=0x7f0704d3;
        public static int navibar_icon_size=0x7f0704d4;
        public static int noticebubble_fontsize=0x7f0704d5;
        public static int noticebubble_marginTop=0x7f0704d6;
        public static int noticebubble_marginleft=0x7f0704d7;
        public static int notification_btn_height=0x7f0704db;
        public static int notification_content_padding=0x7f0704dd;
        public static int notification_logopaddingleft=0x7f0704e0;
        public static int notification_padding=0x7f0704e3;
        public static int notification_padding_window=0x7f0704e4;
        public static int notification_settings_itemheight=0x7f0704e7;
        public static int notification_titlebar_height=0x7f0704eb;
        public static int notification_titlepadding_left=0x7f0704ec;
        public static int notification_titlepadding_right=0x7f0704ed;
        public static int participants_action_marginhorizontal=0x7f0704f0;
        public static int participants_icon_height=0x7f0704f1;
        public static int participants_icon_padding=0x7f0704f2;
        public static int participants_icon_width=0x7f0704f3;
        public static int participants_item_height=0x7f0704f4;
        public static int participants_name_height=0x7f0704f5;
        public static int participants_name_margintop=0x7f0704f6;
        public static int participants_name_width=0x7f0704f7;
        public static int participants_voice_marginright=0x7f0704f8;
        public static int phone_function_popup_hint=0x7f0704f9;
        public static int phone_history_checkbox_height=0x7f0704fa;
        public static int phone_history_checkbox_width=0x7f0704fb;
        public static int phone_history_item_margin_right=0x7f0704fc;
        public static int phone_history_item_margin_top=0x7f0704fd;
        public static int phone_menu_margin_bottom=0x7f0704fe;
        public static int phone_menu_margin_top=0x7f0704ff;
        public static int phone_menu_margintop=0x7f070500;
        public static int phone_menu_text=0x7f070501;
        public static int phone_padding=0x7f070502;
        public static int phone_photo=0x7f070503;
        public static int phone_photo_circle_margin_1=0x7f070504;
        public static int phone_photo_circle_margin_2=0x7f070505;
        public static int phone_photo_circle_margin_3=0x7f070506;
        public static int phone_photo_circle_margin_4=0x7f070507;
        public static int phone_photo_margin_bottom=0x7f070508;
        public static int phone_photo_margin_top=0x7f070509;
        public static int phone_timer=0x7f07050a;
        public static int phone_title=0x7f07050b;
        public static int phonestatusbar_height=0x7f07050c;
        public static int photo_l_height=0x7f07050d;
        public static int photo_l_width=0x7f07050e;
        public static int photo_m_height=0x7f07050f;
        public static int photo_m_width=0x7f070510;
        public static int photo_s_height=0x7f070511;
        public static int photo_s_width=0x7f070512;
        public static int photosize_enterprise_logo=0x7f07051d;
        public static int picker_selected_bar_height=0x7f07051e;
        public static int picker_selected_btn_margin_right=0x7f07051f;
        public static int picker_selected_icon_height=0x7f070520;
        public static int picker_selected_icon_width=0x7f070521;
        public static int preview_image_Btn_padding=0x7f07053b;
        public static int preview_image_Btn_padding_hori=0x7f07053c;
        public static int searchbar_line_stroke_width=0x7f070540;
        public static int searchbar_round_radius=0x7f070541;
        public static int searchbar_textpadding=0x7f070542;
        public static int service_phonenumbergap_bottom=0x7f070543;
        public static int service_phonenumbergap_right=0x7f070544;
        public static int setting_label_copyright_detailsfontsize=0x7f070545;
        public static int setting_login_device_padding=0x7f070546;
        public static int showimage_msg_margin_bottom=0x7f070547;
        public static int showimgage_func_padding_horizontal=0x7f070548;
        public static int showimgage_msg_padding_horizontal=0x7f070549;
        public static int stickerphoto_width=0x7f070551;
        public static int symbol_gridwidth=0x7f070552;
        public static int text_verticalgap=0x7f070553;
        public static int textbtn_margin=0x7f070554;
        public static int textsize_activity_roomno=0x7f070555;
        public static int textsize_activity_title=0x7f070556;
        public static int textsize_activity_title_with_roomno=0x7f070557;
        public static int textsize_enterprise_company_name=0x7f070558;
        public static int textsize_enterprise_company_url=0x7f070559;
        public static int textsize_enterprise_form_btn=0x7f07055a;
        public static int textsize_enterprise_form_btn_height=0x7f07055b;
        public static int textsize_enterprise_form_btn_margin_top=0x7f07055c;
        public static int textsize_enterprise_form_enterprise_margin_top=0x7f07055d;
        public static int textsize_enterprise_form_name=0x7f07055e;
        public static int textsize_enterprise_form_welcome=0x7f07055f;
        public static int textsize_login_form_btn=0x7f070560;
        public static int textsize_login_form_btn_option=0x7f070561;
        public static int textsize_login_form_btn_option_margin_left=0x7f070562;
        public static int textsize_login_form_btn_option_margin_right=0x7f070563;
        public static int textsize_login_form_btn_option_margin_top=0x7f070564;
        public static int textsize_login_form_margin_outside=0x7f070565;
        public static int textsize_login_form_margin_right=0x7f070566;
        public static int textsize_login_form_name=0x7f070567;
        public static int textsize_office_list_label=0x7f070568;
        public static int textsize_office_list_number=0x7f070569;
        public static int titlebar_btn_hieght=0x7f07056a;
        public static int titlebar_btn_width=0x7f07056b;
        public static int titlebar_height=0x7f07056c;
        public static int unreadbubble_fontsize=0x7f070575;
        public static int unreadbubble_marginTop=0x7f070576;
        public static int unreadbubble_marginleft=0x7f070577;
        public static int version_btnpadding_top=0x7f070578;
        public static int version_padding_horizontal=0x7f070579;
        public static int version_padding_vertical=0x7f07057a;
        public static int video_contorl_btn_font_size=0x7f07057b;
        public static int voice_btn_height=0x7f07057c;
        public static int voice_checkbox_height=0x7f07057d;
        public static int voice_checkbox_width=0x7f07057e;
        public static int voice_closeicon_margintop=0x7f07057f;
        public static int voicemail_btntext_fontsize=0x7f070580;
        public static int voicemail_dialog_paddingbottom=0x7f070581;
        public static int voicemail_dialog_paddinghorizontal=0x7f070582;
        public static int voicemail_dialog_paddingtop=0x7f070583;
        public static int voicemail_header_fontsize=0x7f070584;
        public static int voicemail_indicator_right=0x7f070585;
        public static int voicemail_item_height=0x7f070586;
        public static int voicemail_margin_horizontal=0x7f070587;
        public static int voicemail_playbar_fontsize=0x7f070588;
        public static int voicemail_progressbar_padding=0x7f070589;
        public static int voicemail_progressbar_timestamppaddingbutton=0x7f07058a;
        public static int voicemail_progressbarheight=0x7f07058b;
        public static int voicemail_text_padding=0x7f07058c;
        public static int voicemail_thumboffset=0x7f07058d;
        public static int voicemail_timestamp_fontsize=0x7f07058e;
        public static int voicemail_voicedialog_width=0x7f07058f;

        private dimen() {}
    }

    public static final class drawable {
        public static int about_logo=0x7f080077;
        public static int add=0x7f080079;
        public static int add_click=0x7f08007a;
        public static int addressbook_photo=0x7f08007b;
        public static int addressbook_popup_chat=0x7f08007c;
        public static int addressbook_popup_close=0x7f08007d;
        public static int addressbook_popup_close_action=0x7f08007e;
        public static int addressbook_popup_close_white=0x7f08007f;
        public static int addressbook_popup_close_white_action=0x7f080080;
        public static int addressbook_popup_favorite_no=0x7f080081;
        public static int addressbook_popup_favorite_yes=0x7f080082;
        public static int addressbook_popup_information=0x7f080083;
        public static int addressbook_popup_video=0x7f080084;
        public static int addressbook_popup_voice=0x7f080085;
        public static int allmuteoff=0x7f080086;
        public static int allmuteon=0x7f080087;
        public static int answer=0x7f080088;
        public static int answer_small=0x7f080089;
        public static int answer_video=0x7f08008a;
        public static int arrow=0x7f08008b;
        public static int arrow_down_white_64=0x7f08008c;
        public static int arrow_left=0x7f08008d;
        public static int audio_mode_bluetooth=0x7f08008e;
        public static int audio_mode_handset=0x7f08008f;
        public static int audio_mode_headset=0x7f080090;
        public static int audio_mode_other=0x7f080091;
        public static int audio_mode_speaker=0x7f080092;
        public static int backgroud_chatroom_input_row=0x7f080096;
        public static int background_audio_dialog=0x7f080097;
        public static int background_bar_search=0x7f080098;
        public static int background_base=0x7f080099;
        public static int background_btn_participants_add=0x7f08009a;
        public static int background_conf_amount=0x7f08009b;
        public static int background_conf_status=0x7f08009c;
        public static int background_conf_status_blue=0x7f08009d;
        public static int background_contact_history_dial=0x7f08009e;
        public static int background_contact_photo=0x7f08009f;
        public static int background_count=0x7f0800a0;
        public static int background_count_not_selected=0x7f0800a1;
        public static int background_count_selected=0x7f0800a2;
        public static int background_count_selected_button=0x7f0800a3;
        public static int background_gradient_blue_rounded_corner=0x7f0800a4;
        public static int background_gradient_gray=0x7f0800a5;
        public static int background_img_chat_item_others=0x7f0800a6;
        public static int background_img_chat_item_user=0x7f0800a7;
        public static int background_img_empty=0x7f0800a8;
        public static int background_keypad_number=0x7f0800a9;
        public static int background_keypad_pound=0x7f0800aa;
        public static int background_keypad_star=0x7f0800ab;
        public static int background_menu_dialog_bottom=0x7f0800ac;
        public static int background_menu_dialog_top=0x7f0800ad;
        public static int background_participants=0x7f0800ae;
        public static int background_phone_activity_keypad_number=0x7f0800af;
        public static int background_phone_activity_keypad_pound=0x7f0800b0;
        public static int background_phone_activity_keypad_star=0x7f0800b1;
        public static int background_punch_in=0x7f0800b2;
        public static int background_punch_in_2=0x7f0800b3;
        public static int background_punch_in_3=0x7f0800b4;
        public static int background_punch_out=0x7f0800b5;
        public static int background_punch_out_2=0x7f0800b6;
        public static int background_punch_out_3=0x7f0800b7;
        public static int background_radiogroup_left=0x7f0800b8;
        public static int background_radiogroup_middle=0x7f0800b9;
        public static int background_radiogroup_right=0x7f0800ba;
        public static int background_setting_list=0x7f0800bb;
        public static int background_setting_list_flat=0x7f0800bc;
        public static int background_toolbar_top=0x7f0800bd;
        public static int background_video_record_control=0x7f0800be;
        public static int background_video_record_time=0x7f0800bf;
        public static int bg_ic_button_keyboard=0x7f0800c1;
        public static int bg_ic_button_keyboard2=0x7f0800c2;
        public static int btn_cancel=0x7f0800c3;
        public static int btn_chat_send=0x7f0800c4;
        public static int btn_checkbox=0x7f0800c5;
        public static int btn_green=0x7f0800ca;
        public static int btn_green_round=0x7f0800cb;
        public static int btn_icon_cell=0x7f0800cc;
        public static int btn_icon_ip=0x7f0800cd;
        public static int btn_icon_video=0x7f0800ce;
        public static int btn_normal=0x7f0800cf;
        public static int btn_phone_extend_baxkground=0x7f0800d0;
        public static int btn_phone_extend_hangup=0x7f0800d1;
        public static int btn_phone_extend_keypad=0x7f0800d2;
        public static int btn_phone_extend_mute=0x7f0800d3;
        public static int btn_phone_extend_speaker=0x7f0800d4;
        public static int btn_phone_extend_unhold=0x7f0800d5;
        public static int btn_phone_extend_unhold_off=0x7f0800d6;
        public static int btn_phone_extend_unhold_on=0x7f0800d7;
        public static int btn_phone_panel_expand=0x7f0800d8;
        public static int btn_previewphoto_original=0x7f0800d9;
        public static int btn_red=0x7f0800de;
        public static int btn_red_round=0x7f0800df;
        public static int btn_round_green=0x7f0800e0;
        public static int btn_round_red=0x7f0800e1;
        public static int emoticon_v2_059_s=0x7f08028b;
        public static int emoticon_v2_060_b=0x7f08028c;
        public static int emoticon_v2_060_s=0x7f08028d;
        public static int emoticon_v2_061_b=0x7f08028e;
        public static int emoticon_v2_061_s=0x7f08028f;
        public static int emoticon_v2_062_b=0x7f080290;
        public static int emoticon_v2_062_s=0x7f080291;
        public static int emoticon_v2_063_b=0x7f080292;
        public static int emoticon_v2_063_s=0x7f080293;
        public static int emoticon_v2_064_b=0x7f080294;
        public static int emoticon_v2_064_s=0x7f080295;
        public static int emoticon_v2_065_b=0x7f080296;
        public static int emoticon_v2_065_s=0x7f080297;
        public static int emoticon_v2_066_b=0x7f080298;
        public static int emoticon_v2_066_s=0x7f080299;
        public static int emoticon_v2_067_b=0x7f08029a;
        public static int emoticon_v2_067_s=0x7f08029b;
        public static int emoticon_v2_068_b=0x7f08029c;
        public static int emoticon_v2_068_s=0x7f08029d;
        public static int emoticon_v2_069_b=0x7f08029e;
        public static int emoticon_v2_069_s=0x7f08029f;
        public static int emoticon_v2_070_b=0x7f0802a0;
        public static int emoticon_v2_070_s=0x7f0802a1;
        public static int emoticon_v2_071_b=0x7f0802a2;
        public static int emoticon_v2_071_s=0x7f0802a3;
        public static int emoticon_v2_072_b=0x7f0802a4;
        public static int emoticon_v2_072_s=0x7f0802a5;
        public static int emoticon_v2_073_b=0x7f0802a6;
        public static int emoticon_v2_073_s=0x7f0802a7;
        public static int emoticon_v2_074_b=0x7f0802a8;
        public static int emoticon_v2_074_s=0x7f0802a9;
        public static int emoticon_v2_075_b=0x7f0802aa;
        public static int emoticon_v2_075_s=0x7f0802ab;
        public static int emoticon_v2_076_b=0x7f0802ac;
        public static int emoticon_v2_076_s=0x7f0802ad;
        public static int emoticon_v2_077_b=0x7f0802ae;
        public static int emoticon_v2_077_s=0x7f0802af;
        public static int emoticon_v2_078_b=0x7f0802b0;
        public static int emoticon_v2_078_s=0x7f0802b1;
        public static int emoticon_v2_079_b=0x7f0802b2;
        public static int emoticon_v2_079_s=0x7f0802b3;
        public static int emoticon_v2_080_b=0x7f0802b4;
        public static int emoticon_v2_080_s=0x7f0802b5;
        public static int emoticon_v2_081_b=0x7f0802b6;
        public static int emoticon_v2_081_s=0x7f0802b7;
        public static int emoticon_v2_082_b=0x7f0802b8;
        public static int emoticon_v2_082_s=0x7f0802b9;
        public static int emoticon_v2_083_b=0x7f0802ba;
        public static int emoticon_v2_083_s=0x7f0802bb;
        public static int emoticon_v2_084_b=0x7f0802bc;
        public static int emoticon_v2_084_s=0x7f0802bd;
        public static int emoticon_v2_085_b=0x7f0802be;
        public static int emoticon_v2_085_s=0x7f0802bf;
        public static int emoticon_v2_086_b=0x7f0802c0;
        public static int emoticon_v2_086_s=0x7f0802c1;
        public static int emoticon_v2_087_b=0x7f0802c2;
        public static int emoticon_v2_087_s=0x7f0802c3;
        public static int emoticon_v2_088_b=0x7f0802c4;
        public static int emoticon_v2_088_s=0x7f0802c5;
        public static int emoticon_v2_089_b=0x7f0802c6;
        public static int emoticon_v2_089_s=0x7f0802c7;
        public static int emoticon_v2_090_b=0x7f0802c8;
        public static int emoticon_v2_090_s=0x7f0802c9;
        public static int emoticon_v2_091_b=0x7f0802ca;
        public static int emoticon_v2_091_s=0x7f0802cb;
        public static int emoticon_v2_092_b=0x7f0802cc;
        public static int emoticon_v2_092_s=0x7f0802cd;
        public static int emoticon_v2_093_b=0x7f0802ce;
        public static int emoticon_v2_093_s=0x7f0802cf;
        public static int emoticon_v2_094_b=0x7f0802d0;
        public static int emoticon_v2_094_s=0x7f0802d1;
        public static int emoticon_v2_095_b=0x7f0802d2;
        public static int emoticon_v2_095_s=0x7f0802d3;
        public static int emoticon_v2_096_b=0x7f0802d4;
        public static int emoticon_v2_096_s=0x7f0802d5;
        public static int emoticon_v2_097_b=0x7f0802d6;
        public static int emoticon_v2_097_s=0x7f0802d7;
        public static int emoticon_v2_098_b=0x7f0802d8;
        public static int emoticon_v2_098_s=0x7f0802d9;
        public static int emoticon_v2_099_b=0x7f0802da;
        public static int emoticon_v2_099_s=0x7f0802db;
        public static int emoticon_v2_100_b=0x7f0802dc;
        public static int emoticon_v2_100_s=0x7f0802dd;
        public static int emoticon_v2_101_b=0x7f0802de;
        public static int emoticon_v2_101_s=0x7f0802df;
        public static int emoticon_v2_102_b=0x7f0802e0;
        public static int emoticon_v2_102_s=0x7f0802e1;
        public static int emoticon_v2_103_b=0x7f0802e2;
        public static int emoticon_v2_103_s=0x7f0802e3;
        public static int emoticon_v2_104_b=0x7f0802e4;
        public static int emoticon_v2_104_s=0x7f0802e5;
        public static int emoticon_v2_105_b=0x7f0802e6;
        public static int emoticon_v2_105_s=0x7f0802e7;
        public static int emoticon_v2_106_b=0x7f0802e8;
        public static int emoticon_v2_106_s=0x7f0802e9;
        public static int emoticon_v2_107_b=0x7f0802ea;
        public static int emoticon_v2_107_s=0x7f0802eb;
        public static int emoticon_v2_108_b=0x7f0802ec;
        public static int emoticon_v2_108_s=0x7f0802ed;
        public static int emoticon_v2_109_b=0x7f0802ee;
        public static int emoticon_v2_109_s=0x7f0802ef;
        public static int emoticon_v2_110_b=0x7f0802f0;
        public static int emoticon_v2_110_s=0x7f0802f1;
        public static int emoticon_v2_111_b=0x7f0802f2;
        public static int emoticon_v2_111_s=0x7f0802f3;
        public static int emoticon_v2_112_b=0x7f0802f4;
        public static int emoticon_v2_112_s=0x7f0802f5;
        public static int emoticon_v2_113_b=0x7f0802f6;
        public static int emoticon_v2_113_s=0x7f0802f7;
        public static int emoticon_v2_114_b=0x7f0802f8;
        public static int emoticon_v2_114_s=0x7f0802f9;
        public static int emoticon_v2_115_b=0x7f0802fa;
        public static int emoticon_v2_115_s=0x7f0802fb;
        public static int emoticon_v2_116_b=0x7f0802fc;
        public static int emoticon_v2_116_s=0x7f0802fd;
        public static int emoticon_v2_117_b=0x7f0802fe;
        public static int emoticon_v2_117_s=0x7f0802ff;
        public static int emoticon_v2_118_b=0x7f080300;
        public static int emoticon_v2_118_s=0x7f080301;
        public static int emoticon_v2_119_b=0x7f080302;
        public static int emoticon_v2_119_s=0x7f080303;
        public static int emoticon_v2_120_b=0x7f080304;
        public static int emoticon_v2_120_s=0x7f080305;
        public static int emoticon_v2_121_b=0x7f080306;
        public static int emoticon_v2_121_s=0x7f080307;
        public static int emoticon_v2_122_b=0x7f080308;
        public static int emoticon_v2_122_s=0x7f080309;
        public static int emoticon_v2_123_b=0x7f08030a;
        public static int emoticon_v2_123_s=0x7f08030b;
        public static int emoticon_v2_124_b=0x7f08030c;
        public static int emoticon_v2_124_s=0x7f08030d;
        public static int emoticon_v2_125_b=0x7f08030e;
        public static int emoticon_v2_125_s=0x7f08030f;
        public static int emoticon_v2_126_b=0x7f080310;
        public static int emoticon_v2_126_s=0x7f080311;
        public static int emoticon_v2_127_b=0x7f080312;
        public static int emoticon_v2_127_s=0x7f080313;
        public static int emoticon_v2_128_b=0x7f080314;
        public static int emoticon_v2_128_s=0x7f080315;
        public static int emoticon_v2_129_b=0x7f080316;
        public static int emoticon_v2_129_s=0x7f080317;
        public static int emoticon_v2_130_b=0x7f080318;
        public static int emoticon_v2_130_s=0x7f080319;
        public static int emotion_off=0x7f08031a;
        public static int emotion_on=0x7f08031b;
        public static int empty_radiobutton_40=0x7f08031c;
        public static int end_off=0x7f08031d;
        public static int end_on=0x7f08031e;
        public static int endmeet=0x7f08031f;
        public static int endmeet_click=0x7f080320;
        public static int expander_group=0x7f080321;
        public static int expander_group_dark=0x7f080322;
        public static int external_call_room=0x7f080323;
        public static int fax_file_format_doc=0x7f080326;
        public static int fax_file_format_docx=0x7f080327;
        public static int fax_file_format_gif=0x7f080328;
        public static int fax_file_format_jpeg=0x7f080329;
        public static int fax_file_format_jpg=0x7f08032a;
        public static int fax_file_format_pdf=0x7f08032b;
        public static int fax_file_format_png=0x7f08032c;
        public static int fax_file_format_ppt=0x7f08032d;
        public static int fax_file_format_pptx=0x7f08032e;
        public static int fax_file_format_tiff=0x7f08032f;
        public static int fax_file_format_txt=0x7f080330;
        public static int fax_file_format_xls=0x7f080331;
        public static int fax_file_format_xlsx=0x7f080332;
        public static int fax_inbox=0x7f080333;
        public static int fax_outbox=0x7f080334;
        public static int fax_room=0x7f080335;
        public static int file_logo=0x7f080336;
        public static int flat=0x7f080337;
        public static int flat_bottom=0x7f080338;
        public static int flat_bottom_click=0x7f080339;
        public static int flat_bottom_disable=0x7f08033a;
        public static int flat_click=0x7f08033b;
        public static int flat_middle=0x7f08033c;
        public static int flat_middle_click=0x7f08033d;
        public static int flat_middle_disable=0x7f08033e;
        public static int flat_top=0x7f08033f;
        public static int flat_top_click=0x7f080340;
        public static int flat_top_disable=0x7f080341;
        public static int fun_punch=0x7f080342;
        public static int gps=0x7f080347;
        public static int gps_point=0x7f080348;
        public static int grayline=0x7f080349;
        public static int greenbar=0x7f08034a;
        public static int greenbg=0x7f08034b;
        public static int greenbg_on=0x7f08034c;
        public static int greendialog=0x7f08034d;
        public static int greendialog_click=0x7f08034e;
        public static int greenhead=0x7f08034f;
        public static int group=0x7f080350;
        public static int hardphone_off=0x7f080362;
        public static int hardphone_on=0x7f080363;
        public static int home=0x7f080364;
        public static int ic_action_full_screen=0x7f080365;
        public static int ic_action_return_from_full_screen=0x7f080366;
        public static int ic_company=0x7f080370;
        public static int ic_delete=0x7f080371;
        public static int ic_fold=0x7f080374;
        public static int ic_launcher=0x7f080376;
        public static int ic_launcher_background=0x7f080377;
        public static int ic_search=0x7f080380;
        public static int icon_cell=0x7f080383;
        public static int icon_cell_click=0x7f080384;
        public static int icon_ip=0x7f080385;
        public static int icon_ip_click=0x7f080386;
        public static int icon_ip_video=0x7f080387;
        public static int icon_ip_video_click=0x7f080388;
        public static int icon_remove=0x7f080389;
        public static int image_default=0x7f08038a;
        public static int indexbar=0x7f08038b;
        public static int keypad_off=0x7f08038c;
        public static int keypad_on=0x7f08038d;
        public static int keypad_pound=0x7f08038e;
        public static int keypad_star=0x7f08038f;
        public static int kick_user=0x7f080390;
        public static int leave=0x7f080391;
        public static int leave_click=0x7f080392;
        public static int leftplay_1=0x7f080393;
        public static int leftplay_2=0x7f080394;
        public static int leftplay_3=0x7f080395;
        public static int line=0x7f080397;
        public static int line2=0x7f080398;
        public static int line3=0x7f080399;
        public static int line4=0x7f08039a;
        public static int loadingbar=0x7f08039b;
        public static int location=0x7f08039c;
        public static int lock_off=0x7f08039e;
        public static int lock_on=0x7f08039f;
        public static int login_background=0x7f0803a0;
        public static int login_form_button_text_style=0x7f0803a1;
        public static int login_logo=0x7f0803a2;
        public static int mobile=0x7f0803b9;
        public static int mobile_off=0x7f0803ba;
        public static int mobile_on=0x7f0803bb;
        public static int mode_bluetooth=0x7f0803bc;
        public static int mode_handset=0x7f0803bd;
        public static int mode_headset=0x7f0803be;
        public static int mode_noticeoff=0x7f0803bf;
        public static int msg_aac=0x7f0803c0;
        public static int msg_aiff=0x7f0803c1;
        public static int msg_csv=0x7f0803c2;
        public static int msg_default=0x7f0803c3;
        public static int msg_excel=0x7f0803c4;
        public static int msg_location=0x7f0803c5;
        public static int msg_log=0x7f0803c6;
        public static int msg_m4a=0x7f0803c7;
        public static int msg_mp3=0x7f0803c8;
        public static int msg_pdf=0x7f0803c9;
        public static int msg_powerpoint=0x7f0803ca;
        public static int msg_punchcard=0x7f0803cb;
        public static int msg_rar=0x7f0803cc;
        public static int msg_rtf=0x7f0803cd;
        public static int msg_txt=0x7f0803ce;
        public static int msg_wav=0x7f0803cf;
        public static int msg_word=0x7f0803d0;
        public static int msg_zip=0x7f0803d1;
        public static int mute_off=0x7f0803f7;
        public static int mute_on=0x7f0803f8;
        public static int mute_s=0x7f0803f9;
        public static int mute_user=0x7f0803fa;
        public static int muteoff=0x7f0803fb;
        public static int muteon=0x7f0803fc;
        public static int normal_btn=0x7f0803fe;
        public static int normal_btn_click=0x7f0803ff;
        public static int notice_voicemail=0x7f080400;
        public static int noticeoff=0x7f080401;
        public static int notification_icon=0x7f080409;
        public static int notification_large_incall=0x7f08040b;
        public static int notification_phone_income=0x7f08040d;
        public static int notification_small_incall=0x7f08040e;
        public static int number_icon=0x7f080413;
        public static int open=0x7f080414;
        public static int park_call=0x7f080416;
        public static int pausebotton=0x7f080417;
        public static int pausebotton_click=0x7f080418;
        public static int phone_abandon=0x7f080419;
        public static int phone_activity_keypad_pound=0x7f08041a;
        public static int phone_activity_keypad_star=0x7f08041b;
        public static int phone_backspace_down=0x7f08041c;
        public static int phone_backspace_up=0x7f08041d;
        public static int phone_backspace_x=0x7f08041e;
        public static int phone_bottom_area_bg=0x7f08041f;
        public static int phone_btn_goto_chat=0x7f080420;
        public static int phone_btn_hold=0x7f080421;
        public static int phone_btn_invite=0x7f080422;
        public static int phone_btn_mute=0x7f080423;
        public static int phone_btn_record=0x7f080424;
        public static int phone_btn_speaker=0x7f080425;
        public static int phone_btn_transfer=0x7f080426;
        public static int phone_callbg=0x7f080427;
        public static int phone_expand_off=0x7f080428;
        public static int phone_expand_on=0x7f080429;
        public static int phone_history_answer=0x7f08042a;
        public static int phone_history_miss=0x7f08042b;
        public static int phone_history_recording=0x7f08042c;
        public static int phone_history_voicemail=0x7f08042d;
        public static int phone_join=0x7f08042e;
        public static int phone_keypad_bg=0x7f08042f;
        public static int phone_menu_01=0x7f080430;
        public static int phone_menu_bg_disabled=0x7f080431;
        public static int phone_menu_bg_on=0x7f080432;
        public static int phone_menu_bg_press=0x7f080433;
        public static int phone_menu_go_chat=0x7f080434;
        public static int phone_menu_go_chat_off=0x7f080435;
        public static int phone_menu_hold=0x7f080436;
        public static int phone_menu_hold_off=0x7f080437;
        public static int phone_menu_invite=0x7f080438;
        public static int phone_menu_invite_off=0x7f080439;
        public static int phone_menu_mute=0x7f08043a;
        public static int phone_menu_mute_off=0x7f08043b;
        public static int phone_menu_record=0x7f08043c;
        public static int phone_menu_record_off=0x7f08043d;
        public static int phone_menu_speaker=0x7f08043e;
        public static int phone_menu_speaker_off=0x7f08043f;
        public static int phone_menu_transfer=0x7f080440;
        public static int phone_menu_transfer_off=0x7f080441;
        public static int phone_open_keypad_down=0x7f080442;
        public static int phone_open_keypad_up=0x7f080443;
        public static int phone_photo_circle_a=0x7f080444;
        public static int phone_photo_circle_b=0x7f080445;
        public static int phone_photo_circle_c=0x7f080446;
        public static int phone_photo_circle_d=0x7f080447;
        public static int phone_photo_conference=0x7f080448;
        public static int phone_photo_public_phone=0x7f080449;
        public static int phone_photo_ringgroup=0x7f08044a;
        public static int phone_transfer_abandon=0x7f08044b;
        public static int phone_transfer_done=0x7f08044c;
        public static int picker_addressbook=0x7f08044d;
        public static int picker_company=0x7f08044e;
        public static int picker_conference=0x7f08044f;
        public static int picker_favorite=0x7f080450;
        public static int picker_group=0x7f080451;
        public static int picker_keypad=0x7f080452;
        public static int picker_often=0x7f080453;
        public static int picker_phoneaddressbook=0x7f080454;
        public static int picker_ucplus=0x7f080455;
        public static int play=0x7f080465;
        public static int play_1=0x7f080466;
        public static int play_2=0x7f080467;
        public static int play_3=0x7f080468;
        public static int playbar=0x7f080469;
        public static int playbotton=0x7f08046a;
        public static int playbotton_click=0x7f08046b;
        public static int playdot=0x7f08046c;
        public static int playline=0x7f08046d;
        public static int popup_btn_left=0x7f08046e;
        public static int popup_btn_middle=0x7f08046f;
        public static int popup_btn_right=0x7f080470;
        public static int popup_btn_send=0x7f080471;
        public static int popup_btn_single=0x7f080472;
        public static int popup_logo=0x7f080473;
        public static int popup_off_01=0x7f080474;
        public static int popup_off_02=0x7f080475;
        public static int popup_off_03=0x7f080476;
        public static int popup_off_04=0x7f080477;
        public static int popup_on_01=0x7f080478;
        public static int popup_on_02=0x7f080479;
        public static int popup_on_03=0x7f08047a;
        public static int popup_on_04=0x7f08047b;
        public static int popup_topbg=0x7f08047c;
        public static int preview_original_green=0x7f08047d;
        public static int preview_original_white=0x7f08047e;
        public static int punch_in=0x7f08047f;
        public static int punch_out=0x7f080480;
        public static int punch_self_loc=0x7f080481;
        public static int radiobutton_40=0x7f080486;
        public static int rec=0x7f08048a;
        public static int record=0x7f08048b;
        public static int redbg=0x7f08048c;
        public static int redbg_on=0x7f08048d;
        public static int reject=0x7f08048e;
        public static int remove=0x7f08048f;
        public static int remove_on=0x7f080490;
        public static int removeicon=0x7f080491;
        public static int removeicon_click=0x7f080492;
        public static int ringing_off=0x7f080494;
        public static int ringing_on=0x7f080495;
        public static int ringingicon=0x7f080496;
        public static int rounded_corner=0x7f080497;
        public static int rounded_corner_bottom=0x7f080498;
        public static int rounded_corner_bottom_click=0x7f080499;
        public static int rounded_corner_bottom_disable=0x7f08049a;
        public static int rounded_corner_click=0x7f08049b;
        public static int rounded_corner_icon=0x7f08049c;
        public static int rounded_corner_middle=0x7f08049d;
        public static int rounded_corner_middle_click=0x7f08049e;
        public static int rounded_corner_middle_disable=0x7f08049f;
        public static int rounded_corner_top=0x7f0804a0;
        public static int rounded_corner_top_click=0x7f0804a1;
        public static int rounded_corner_top_disable=0x7f0804a2;
        public static int select_off2=0x7f0804a4;
        public static int selected_radiobutton_40=0x7f0804a5;
        public static int selectoff=0x7f0804a6;
        public static int selecton=0x7f0804a7;
        public static int selector_bottom=0x7f0804a8;
        public static int selector_flat=0x7f0804a9;
        public static int selector_flat_bottom=0x7f0804aa;
        public static int selector_flat_middle=0x7f0804ab;
        public static int selector_flat_top=0x7f0804ac;
        public static int selector_middle=0x7f0804ad;
        public static int selector_rounded_corner=0x7f0804ae;
        public static int selector_rounded_corner_bottom=0x7f0804af;
        public static int selector_rounded_corner_middle=0x7f0804b0;
        public static int selector_rounded_corner_top=0x7f0804b1;
        public static int sendbtn=0x7f0804b2;
        public static int sendbtn_on=0x7f0804b3;
        public static int showimage_status_prompt=0x7f0804b4;
        public static int skip=0x7f0804b5;
        public static int skip_click=0x7f0804b6;
        public static int sort=0x7f0804b7;
        public static int speaker_off=0x7f0804b8;
        public static int speaker_on=0x7f0804b9;
        public static int speaker_s=0x7f0804ba;
        public static int splash_inset=0x7f0804bb;
        public static int start=0x7f0804bc;
        public static int start_click=0x7f0804bd;
        public static int starting_page=0x7f0804be;
        public static int status_away=0x7f0804bf;
        public static int status_busy=0x7f0804c0;
        public static int status_invisible=0x7f0804c1;
        public static int status_offline=0x7f0804c2;
        public static int status_online=0x7f0804c3;
        public static int status_online_phone=0x7f0804c4;
        public static int sticker_off=0x7f0804c5;
        public static int sticker_on=0x7f0804c6;
        public static int sticker_s_01=0x7f0804c7;
        public static int sticker_s_02=0x7f0804c8;
        public static int sticker_s_03=0x7f0804c9;
        public static int sticker_s_04=0x7f0804ca;
        public static int sticker_s_05=0x7f0804cb;
        public static int sticker_s_06=0x7f0804cc;
        public static int sticker_s_07 = 0x7f0804cd;
        public static int sticker_s_08 = 0x7f0804ce;
        public static int sticker_s_09 = 0x7f0804cf;
        public static int sticker_s_10 = 0x7f0804d0;
        public static int sticker_s_11 = 0x7f0804d1;
        public static int sticker_s_12 = 0x7f0804d2;
        public static int sticker_s_13 = 0x7f0804d3;
        public static int sticker_s_14 = 0x7f0804d4;
        public static int sticker_s_15 = 0x7f0804d5;
        public static int sticker_s_16 = 0x7f0804d6;
        public static int sticker_s_17 = 0x7f0804d7;
        public static int sticker_s_18 = 0x7f0804d8;
        public static int switch_color_thumb = 0x7f0804d9;
        public static int switch_color_track = 0x7f0804da;
        public static int switch_gray_thumb = 0x7f0804db;
        public static int switch_gray_track = 0x7f0804dc;
        public static int switch_thumb = 0x7f0804dd;
        public static int switch_track = 0x7f0804de;
        public static int tab_indicator_ab_uc = 0x7f0804df;
        public static int tab_selected_focused_uc = 0x7f0804e0;
        public static int tab_selected_pressed_uc = 0x7f0804e1;
        public static int tab_selected_uc = 0x7f0804e2;
        public static int tab_unselected_focused_uc = 0x7f0804e3;
        public static int tab_unselected_pressed_uc = 0x7f0804e4;
        public static int tab_unselected_uc = 0x7f0804e5;
        public static int textcolor_btn_chat_func = 0x7f0804e7;
        public static int textcolor_btn_chat_send = 0x7f0804e8;
        public static int textcolor_btn_main = 0x7f0804e9;
        public static int textcolor_phonebtn = 0x7f0804ea;
        public static int textcolor_voicelisttext_main = 0x7f0804eb;
        public static int texticon_off = 0x7f0804ec;
        public static int tick = 0x7f0804ed;
        public static int time_clock = 0x7f0804ee;
        public static int tip_rec_circle_bg = 0x7f0804ef;
        public static int tip_rec_circle_mic = 0x7f0804f0;
        public static int toolbar_back = 0x7f0804f1;
        public static int toolbar_back_click = 0x7f0804f2;
        public static int toolbar_back_normal = 0x7f0804f3;
        public static int toolbar_btn_add = 0x7f0804f4;
        public static int toolbar_btn_add_click = 0x7f0804f5;
        public static int toolbar_btn_add_normal = 0x7f0804f6;
        public static int toolbar_btn_more = 0x7f0804f7;
        public static int toolbar_btn_more_click = 0x7f0804f8;
        public static int toolbar_btn_more_normal = 0x7f0804f9;
        public static int toolbar_btn_phone = 0x7f0804fa;
        public static int toolbar_btn_phone_click = 0x7f0804fb;
        public static int toolbar_btn_phone_normal = 0x7f0804fc;
        public static int toolbar_btn_sort = 0x7f0804fd;
        public static int toolbar_btn_sort_click = 0x7f0804fe;
        public static int toolbar_btn_sort_normal = 0x7f0804ff;
        public static int toolbar_btn_video = 0x7f080500;
        public static int toolbar_btn_video_click = 0x7f080501;
        public static int toolbar_btn_video_normal = 0x7f080502;
        public static int transfer = 0x7f080505;
        public static int unread = 0x7f080506;
        public static int unreadmark = 0x7f080507;
        public static int up = 0x7f080508;
        public static int user_female = 0x7f080509;
        public static int user_guide_01_0 = 0x7f08050a;
        public static int user_guide_01_1 = 0x7f08050b;
        public static int user_guide_01_2 = 0x7f08050c;
        public static int user_guide_01_3 = 0x7f08050d;
        public static int user_guide_01_header = 0x7f08050e;
        public static int user_guide_02_0 = 0x7f08050f;
        public static int user_guide_02_1 = 0x7f080510;
        public static int user_guide_02_2 = 0x7f080511;
        public static int user_guide_02_3 = 0x7f080512;
        public static int user_guide_02_header = 0x7f080513;
        public static int user_guide_03_0 = 0x7f080514;
        public static int user_guide_03_1 = 0x7f080515;
        public static int user_guide_03_2 = 0x7f080516;
        public static int user_guide_03_3 = 0x7f080517;
        public static int user_guide_03_header = 0x7f080518;
        public static int user_guide_04_0 = 0x7f080519;
        public static int user_guide_04_1 = 0x7f08051a;
        public static int user_guide_04_2 = 0x7f08051b;
        public static int user_guide_04_3 = 0x7f08051c;
        public static int user_guide_04_header = 0x7f08051d;
        public static int user_male = 0x7f08051e;
        public static int user_noname = 0x7f08051f;
        public static int video_camera_off = 0x7f080521;
        public static int video_camera_on = 0x7f080522;
        public static int video_camera_swap = 0x7f080523;
        public static int video_default = 0x7f080524;
        public static int video_mic_off = 0x7f080525;
        public static int video_mic_on = 0x7f080526;
        public static int video_mute = 0x7f080527;
        public static int video_mute_s = 0x7f080528;
        public static int video_pause = 0x7f080529;
        public static int video_play = 0x7f08052a;
        public static int video_recording = 0x7f08052b;
        public static int video_shrink = 0x7f08052c;
        public static int video_stop = 0x7f08052d;
        public static int videocall = 0x7f08052e;
        public static int voice_off = 0x7f08052f;
        public static int voice_on = 0x7f080530;
        public static int voice_pause = 0x7f080531;
        public static int voice_play = 0x7f080532;
        public static int voice_progressbar = 0x7f080533;
        public static int voice_record_play = 0x7f080534;
        public static int voice_record_play_left = 0x7f080535;
        public static int voice_record_tip = 0x7f080536;
        public static int voice_record_tipcancel = 0x7f080537;
        public static int voicemail = 0x7f080538;
        public static int voiceset = 0x7f080539;
        public static int voiceset_btn_off = 0x7f08053a;
        public static int voiceset_btn_on = 0x7f08053b;
        public static int voiceset_on = 0x7f08053c;
        public static int vpi__tab_indicator = 0x7f08053d;
        public static int vpi__tab_selected_focused_holo = 0x7f08053e;
        public static int vpi__tab_selected_holo = 0x7f08053f;
        public static int vpi__tab_selected_pressed_holo = 0x7f080540;
        public static int vpi__tab_unselected_focused_holo = 0x7f080541;
        public static int vpi__tab_unselected_holo = 0x7f080542;
        public static int vpi__tab_unselected_pressed_holo = 0x7f080543;
        public static int warning = 0x7f080544;
        public static int wechat_btn_close = 0x7f080545;
        public static int wechat_btn_transform = 0x7f080546;
        public static int wechat_category_bg = 0x7f080547;
        public static int wechat_level = 0x7f080548;
        public static int wechat_menu_close = 0x7f080549;
        public static int wechat_menu_data = 0x7f08054a;
        public static int wechat_menu_transform = 0x7f08054b;
        public static int whitebg = 0x7f08054c;
        public static int whitebg_on = 0x7f08054d;
        public static int whitedialog = 0x7f08054e;
        public static int whitedialog_click = 0x7f08054f;

        private drawable() {}
    }

    public static final class id {
        public static int AddressBook_frames = 0x7f0b0001;
        public static int MainActivity_MainFrame = 0x7f0b0007;
        public static int Personal_frames = 0x7f0b0009;
        public static int actionBtn = 0x7f0b003e;
        public static int actionButton = 0x7f0b003f;
        public static int addBtn = 0x7f0b005a;
        public static int addBtnUnreadAmount = 0x7f0b005b;
        public static int addToBlackListBtn = 0x7f0b005c;
        public static int addressLookupSetting = 0x7f0b005d;
        public static int addressLookupSummary = 0x7f0b005e;
        public static int addressText = 0x7f0b005f;
        public static int addressView = 0x7f0b0060;
        public static int addressbookContactPopup = 0x7f0b0063;
        public static int adrsContactDown = 0x7f0b0066;
        public static int adrsContactInfoLayout = 0x7f0b0067;
        public static int adrsContactPhoto = 0x7f0b0068;
        public static int adrsContactPopupClose = 0x7f0b0069;
        public static int adrsFuncArea = 0x7f0b006a;
        public static int adrsFuncMyFavorite = 0x7f0b006b;
        public static int adrsName = 0x7f0b006c;
        public static int adrsPersonalStatus = 0x7f0b006d;
        public static int adsbookContactUp = 0x7f0b006e;
        public static int allday = 0x7f0b0074;
        public static int amap = 0x7f0b0076;
        public static int appicon = 0x7f0b007b;
        public static int attachmentImg = 0x7f0b007f;
        public static int attachmentName = 0x7f0b0080;
        public static int audioPhone = 0x7f0b0081;
        public static int audiohintLayout = 0x7f0b0082;
        public static int audiohintMic = 0x7f0b0083;
        public static int audiohintProgress = 0x7f0b0084;
        public static int audiohintTextView = 0x7f0b0085;
        public static int audiohinttext = 0x7f0b0086;
        public static int audiotimeouthinttext = 0x7f0b0087;
        public static int backActionBtn = 0x7f0b00a3;
        public static int backBtn = 0x7f0b00a4;
        public static int backGroup = 0x7f0b00a5;
        public static int baseRoot = 0x7f0b00a7;
        public static int begin = 0x7f0b00a9;
        public static int birthday_list = 0x7f0b00ae;
        public static int blockingInfo = 0x7f0b00b1;
        public static int blockingInfoLabel = 0x7f0b00b2;
        public static int blockingNumInfo = 0x7f0b00b3;
        public static int blockingNumLabel = 0x7f0b00b4;
        public static int blockingReasonField = 0x7f0b00b5;
        public static int blockingReasonLabel = 0x7f0b00b6;
        public static int bottom = 0x7f0b00b8;
        public static int bottompanel = 0x7f0b00b9;
        public static int boxMyMessage = 0x7f0b00be;
        public static int boxMyProgStatus = 0x7f0b00bf;
        public static int boxOtherMessage = 0x7f0b00c0;
        public static int boxSystemMessage = 0x7f0b00c1;
        public static int btn = 0x7f0b00c2;
        public static int btnCancelImport = 0x7f0b00c3;
        public static int btnEmoButton = 0x7f0b00c4;
        public static int btnEnterRoom = 0x7f0b00c5;
        public static int btnForward = 0x7f0b00c6;
        public static int btnGroup = 0x7f0b00c7;
        public static int btnGroupLayout = 0x7f0b00c8;
        public static int btnKeyboardButton = 0x7f0b00c9;
        public static int btnKeypad = 0x7f0b00ca;
        public static int btnNextToStep2 = 0x7f0b00cb;
        public static int btnOK = 0x7f0b00cc;
        public static int btnOutbound = 0x7f0b00cd;
        public static int btnPhoneButton = 0x7f0b00ce;
        public static int btnPopMoreButton = 0x7f0b00cf;
        public static int btnReconnect = 0x7f0b00d0;
        public static int btnSaveAs = 0x7f0b00d1;
        public static int btnSpeak = 0x7f0b00d2;
        public static int btnSubmitChatMsg = 0x7f0b00d3;
        public static int btnText = 0x7f0b00d4;
        public static int btnVideoCall = 0x7f0b00d5;
        public static int btnVoiceCall = 0x7f0b00d6;
        public static int btn_action = 0x7f0b00d7;
        public static int btn_address_book = 0x7f0b00d8;
        public static int btn_back = 0x7f0b00d9;
        public static int btn_bulletin = 0x7f0b00da;
        public static int btn_bulletin_layout = 0x7f0b00db;
        public static int btn_cancel = 0x7f0b00dc;
        public static int btn_capture = 0x7f0b00dd;
        public static int btn_capture_cancel = 0x7f0b00de;
        public static int btn_capture_cancel_2 = 0x7f0b00df;
        public static int btn_capture_stop = 0x7f0b00e0;
        public static int btn_delete = 0x7f0b00e1;
        public static int btn_ok = 0x7f0b00e2;
        public static int btn_panel = 0x7f0b00e3;
        public static int btn_play = 0x7f0b00e4;
        public static int btn_play_stop = 0x7f0b00e5;
        public static int btn_retake = 0x7f0b00e6;
        public static int btn_send = 0x7f0b00e7;
        public static int btn_setting = 0x7f0b00e8;
        public static int btn_setting_layout = 0x7f0b00e9;
        public static int btn_switch_camera = 0x7f0b00ea;
        public static int btn_uc_list = 0x7f0b00eb;
        public static int btn_uc_list_layout = 0x7f0b00ec;
        public static int btn_unread = 0x7f0b00ed;
        public static int btn_use = 0x7f0b00ee;
        public static int btnpanel = 0x7f0b00ef;
        public static int bulletinContent = 0x7f0b00f0;
        public static int bulletinReadCount = 0x7f0b00f1;
        public static int bulletinSubject = 0x7f0b00f2;
        public static int bulletinTime = 0x7f0b00f3;
        public static int bulletinTypeName = 0x7f0b00f4;
        public static int bulletin_attachment_list = 0x7f0b00f5;
        public static int bulletin_list_view = 0x7f0b00f6;
        public static int bulletin_txtUnreadAmount = 0x7f0b00f7;
        public static int button = 0x7f0b00f8;
        public static int button_call_disable_video = 0x7f0b00fa;
        public static int button_call_disconnect = 0x7f0b00fb;
        public static int button_call_disconnect_area = 0x7f0b00fc;
        public static int button_call_disconnect_label = 0x7f0b00fd;
        public static int button_call_finish = 0x7f0b00fe;
        public static int button_call_scaling_mode = 0x7f0b00ff;
        public static int button_call_switch_camera = 0x7f0b0100;
        public static int button_call_timer = 0x7f0b0101;
        public static int button_call_toggle_camera = 0x7f0b0102;
        public static int button_call_toggle_camera_area = 0x7f0b0103;
        public static int button_call_toggle_camera_label = 0x7f0b0104;
        public static int button_call_toggle_mic = 0x7f0b0105;
        public static int button_call_toggle_mic_area = 0x7f0b0106;
        public static int button_call_toggle_mic_label = 0x7f0b0107;
        public static int button_toggle_debug = 0x7f0b0108;
        public static int buttons_call_container = 0x7f0b0109;
        public static int callDuration = 0x7f0b010b;
        public static int callIcon = 0x7f0b010c;
        public static int callNumber = 0x7f0b010e;
        public static int callPlayMark = 0x7f0b010f;
        public static int callRecording = 0x7f0b0110;
        public static int callStatus = 0x7f0b0111;
        public static int callTime = 0x7f0b0112;
        public static int callTimer = 0x7f0b0113;
        public static int callTimerForVideo = 0x7f0b0114;
        public static int cancelBtn = 0x7f0b0115;
        public static int capture_format_slider_call = 0x7f0b0117;
        public static int capture_format_text_call = 0x7f0b0118;
        public static int categoriesList = 0x7f0b011a;
        public static int category1 = 0x7f0b011b;
        public static int category2 = 0x7f0b011c;
        public static int category_line1 = 0x7f0b011d;
        public static int category_line2 = 0x7f0b011e;
        public static int centerMarker = 0x7f0b0122;
        public static int changelistlabel = 0x7f0b0128;
        public static int changelog = 0x7f0b0129;
        public static int chatImage = 0x7f0b012c;
        public static int chatInputRowLeftBtn = 0x7f0b012d;
        public static int chatInputRowRightBtn = 0x7f0b012e;
        public static int chatMask = 0x7f0b012f;
        public static int chatRoomEmotions = 0x7f0b0130;
        public static int chatRoomFuncItemAudio = 0x7f0b0131;
        public static int chatRoomFuncItemFile = 0x7f0b0132;
        public static int chatRoomFuncItemLocation = 0x7f0b0133;
        public static int chatRoomFuncItemPhoto = 0x7f0b0134;
        public static int chatRoomFuncItemVideo = 0x7f0b0135;
        public static int chatRoomFuncItemVideoCall = 0x7f0b0136;
        public static int chatRoomInputRow = 0x7f0b0137;
        public static int chatRoomMoreFuncArea = 0x7f0b0138;
        public static int chatRoomMoreFuncMain = 0x7f0b0139;
        public static int chatRoomReferenceOut = 0x7f0b013a;
        public static int chatRoot = 0x7f0b013b;
        public static int chatbtn = 0x7f0b013c;
        public static int chatroomActionLayout = 0x7f0b013d;
        public static int chatroomInfoAddMyChatRoom = 0x7f0b013e;
        public static int chatroomInfoAddMyChatRoomLabel = 0x7f0b013f;
        public static int chatroomInfoAddMyChatRoomLayout = 0x7f0b0140;
        public static int chatroomInfoAddMyFavorite = 0x7f0b0141;
        public static int chatroomInfoAddMyFavoriteLabel = 0x7f0b0142;
        public static int chatroomInfoAddMyFavoriteLayout = 0x7f0b0143;
        public static int chatroomInfoAddToMeetmeShowList = 0x7f0b0144;
        public static int chatroomInfoAddToMeetmeShowListLabel = 0x7f0b0145;
        public static int chatroomInfoAddToMeetmeShowListLayout = 0x7f0b0146;
        public static int chatroomInfoCloseChatRoom = 0x7f0b0147;
        public static int chatroomInfoExitChatRoom = 0x7f0b0148;
        public static int chatroomInfoRenameButton = 0x7f0b0149;
        public static int chatroomdisablenotifyLayout = 0x7f0b014a;
        public static int chatroomenablenotify = 0x7f0b014b;
        public static int chatroomenablenotifyLabel = 0x7f0b014c;
        public static int clickview = 0x7f0b0152;
        public static int close = 0x7f0b0156;
        public static int cloudbaby = 0x7f0b0159;
        public static int conference_room = 0x7f0b0160;
        public static int connRetryRoot = 0x7f0b0162;
        public static int contactListOptionGroup = 0x7f0b0168;
        public static int content = 0x7f0b016a;
        public static int contentpanel = 0x7f0b016c;
        public static int copyrightcontent = 0x7f0b0170;
        public static int countdownLayout = 0x7f0b0173;
        public static int dateHint = 0x7f0b017b;
        public static int delete = 0x7f0b0182;
        public static int deleteSearch = 0x7f0b0183;
        public static int dept = 0x7f0b0186;
        public static int deptGroup = 0x7f0b0187;
        public static int detailInfo = 0x7f0b018d;
        public static int deviceContentLayout = 0x7f0b018e;
        public static int deviceDescr = 0x7f0b018f;
        public static int deviceName = 0x7f0b0190;
        public static int deviceid = 0x7f0b0191;
        public static int dialog_line = 0x7f0b0193;
        public static int dialog_line2 = 0x7f0b0194;
        public static int dialog_title_line = 0x7f0b0195;
        public static int dialogcontent = 0x7f0b0196;
        public static int directionIcon = 0x7f0b0199;
        public static int disableNotice = 0x7f0b019c;
        public static int divider_view_bottom = 0x7f0b01a1;
        public static int divider_view_top = 0x7f0b01a2;
        public static int dnd = 0x7f0b01a3;
        public static int dropDownUnreadAmount = 0x7f0b01ad;
        public static int durationLayout = 0x7f0b01af;
        public static int earphone = 0x7f0b01b0;
        public static int edit = 0x7f0b01b6;
        public static int editDataPanel = 0x7f0b01b7;
        public static int edithint = 0x7f0b01ba;
        public static int editphonepanel = 0x7f0b01bb;
        public static int edtMemo = 0x7f0b01bc;
        public static int edtTxt = 0x7f0b01bd;
        public static int emotion = 0x7f0b01c0;
        public static int encoder_stat_call = 0x7f0b01c1;
        public static int encodingLabel = 0x7f0b01c2;
        public static int encodingType = 0x7f0b01c3;
        public static int end = 0x7f0b01c4;
        public static int endtime = 0x7f0b01c6;
        public static int enterprise = 0x7f0b01c9;
        public static int enterpriseNo = 0x7f0b01ca;
        public static int enterprisepane = 0x7f0b01cb;
        public static int entire_phone_view = 0x7f0b01cd;
        public static int entire_view = 0x7f0b01ce;
        public static int ext = 0x7f0b01d8;
        public static int favorite = 0x7f0b01dc;
        public static int favoriteFoldImg = 0x7f0b01dd;
        public static int favoriteLayout = 0x7f0b01de;
        public static int favoriteList = 0x7f0b01df;
        public static int faxDetails = 0x7f0b01e0;
        public static int faxDocBottomRow = 0x7f0b01e1;
        public static int faxDocDeleteBtn = 0x7f0b01e2;
        public static int faxItemGroup = 0x7f0b01e3;
        public static int faxNumber = 0x7f0b01e4;
        public static int faxStatus = 0x7f0b01e5;
        public static int faxTime = 0x7f0b01e6;
        public static int fax_doc_listview = 0x7f0b01e7;
        public static int fax_doc_no_data_view = 0x7f0b01e8;
        public static int fax_doc_no_data_view_layout = 0x7f0b01e9;
        public static int fileDownloading = 0x7f0b01ec;
        public static int fileNameView = 0x7f0b01ed;
        public static int fileSize = 0x7f0b01ee;
        public static int fileSizeView = 0x7f0b01ef;
        public static int filesize = 0x7f0b01f0;
        public static int filesizelabel = 0x7f0b01f1;
        public static int footerpane = 0x7f0b01ff;
        public static int forgetpwd = 0x7f0b0201;
        public static int fragementcontent = 0x7f0b0202;
        public static int gotoMobileNotification = 0x7f0b0213;
        public static int grid = 0x7f0b0217;
        public static int gridview_participants = 0x7f0b0218;
        public static int guest = 0x7f0b021c;
        public static int hangup = 0x7f0b021d;
        public static int header_title = 0x7f0b021e;
        public static int headerpanel = 0x7f0b021f;
        public static int hint = 0x7f0b0223;
        public static int historyListView = 0x7f0b0224;
        public static int horizontal = 0x7f0b0228;
        public static int hud_stat_bwe = 0x7f0b022a;
        public static int hud_stat_connection = 0x7f0b022b;
        public static int hud_stat_video_recv = 0x7f0b022c;
        public static int hud_stat_video_send = 0x7f0b022d;
        public static int hudview_container = 0x7f0b022e;
        public static int icon = 0x7f0b0230;
        public static int icon_play = 0x7f0b0233;
        public static int icon_speaker = 0x7f0b0234;
        public static int imageCheckbox = 0x7f0b0239;
        public static int imageLV = 0x7f0b023a;
        public static int imageView = 0x7f0b023b;
        public static int imageView1 = 0x7f0b023c;
        public static int imageViewGroup = 0x7f0b023d;
        public static int imageViewPictureItem = 0x7f0b023e;
        public static int imgAction = 0x7f0b0240;
        public static int imgBlur = 0x7f0b0241;
        public static int imgCallEmp = 0x7f0b0242;
        public static int imgCancel = 0x7f0b0243;
        public static int imgCheck = 0x7f0b0244;
        public static int imgEmpty = 0x7f0b0245;
        public static int imgHeader = 0x7f0b0246;
        public static int imgIcon = 0x7f0b0247;
        public static int imgMobileCallOut = 0x7f0b0248;
        public static int imgPhoto = 0x7f0b0249;
        public static int imgPlay = 0x7f0b024a;
        public static int imgStatus = 0x7f0b024b;
        public static int imgUcCallOut = 0x7f0b024c;
        public static int imgVideoEmp = 0x7f0b024d;
        public static int imgVoiceState = 0x7f0b024e;
        public static int img_kick = 0x7f0b024f;
        public static int img_mute = 0x7f0b0250;
        public static int importStateBar = 0x7f0b0252;
        public static int incomingRoot = 0x7f0b0254;
        public static int indexbar = 0x7f0b0256;
        public static int input = 0x7f0b025a;
        public static int inputExt = 0x7f0b025b;
        public static int inputExtLabel = 0x7f0b025c;
        public static int inputSearch = 0x7f0b025d;
        public static int item = 0x7f0b0262;
        public static int itemEmptyText = 0x7f0b0263;
        public static int item_duration = 0x7f0b0264;
        public static int item_gallery = 0x7f0b0265;
        public static int item_gallery_slect_count = 0x7f0b0266;
        public static int keyboardRoot = 0x7f0b026a;
        public static int keypad = 0x7f0b026b;
        public static int keypad_backspace = 0x7f0b026c;
        public static int keypad_eight = 0x7f0b026d;
        public static int keypad_five = 0x7f0b026e;
        public static int keypad_four = 0x7f0b026f;
        public static int keypad_input = 0x7f0b0270;
        public static int keypad_nine = 0x7f0b0271;
        public static int keypad_one = 0x7f0b0272;
        public static int keypad_pound = 0x7f0b0273;
        public static int keypad_seven = 0x7f0b0274;
        public static int keypad_six = 0x7f0b0275;
        public static int keypad_star = 0x7f0b0276;
        public static int keypad_suggestions = 0x7f0b0277;
        public static int keypad_three = 0x7f0b0278;
        public static int keypad_top_row = 0x7f0b0279;
        public static int keypad_toptop_row = 0x7f0b027a;
        public static int keypad_two = 0x7f0b027b;
        public static int keypad_zero = 0x7f0b027c;
    }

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
