/*
 * Checks the app's layout resources against a table of the ids the code expects, all in one test
 * so every mismatch is reported together. Each TABLE row is split on spaces. The first cell names
 * an R.layout field, which is read by reflection and inflated with a themed activity's inflater.
 * Each later cell names an R.id field and an optional class code, which viewClass expands through
 * SHORT and resolves to a Class. Problems are collected as text rather than failing at the first
 * one, and the plain Application config keeps the app's own application class from being created.
 */
package com.elvitec.android.aoyahealth;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inflates every layout of the app and finds each id its code looks up, as the view class the
 * code casts it to. Rows: layout, then id[:class]; no class = any View.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    /**
     * One string per layout, with cells separated by single spaces: the layout name first, then id
     * or id:class cells. The class part may be a SHORT code, a name starting with a dot that is
     * read against the app package, a fully qualified name, or a bare name looked up in
     * android.widget, android.view and android.webkit. Row pieces are joined with +, so each piece
     * that continues a row must end with a space, or two cells merge into one id. A row holding
     * only a layout name, such as pay_result, checks only that the layout inflates. Names must
     * match R fields exactly, case included.
     */
    private static final String[] TABLE = {
            "activity_about actionbar:A imgView_about_check_for_update_state:I tv_about_version:T " +
                "rlayout_about_check_for_update rlayout_about_user_agreement " +
                "rlayout_about_service_hotline rlayout_about_good",
            "activity_alert_personal_info actionbar:A ll_name:L ll_real_name:L ll_email:L " +
                "ll_base_info:L ll_security_num:L ll_id_num:L ll_photo:L ll_num:L iv_photo:I tv_name:T " +
                "tv_real_name:T tv_num:T tv_email:T tv_security_num:T tv_id_num:T go:I main",
            "activity_blood_press_history_records_head_layout high_press_num:T low_press_num:T " +
                "AfterMealBloodSugar:T tv_date:T tv_conclusion_state:T",
            "activity_glycosylated_hemoglobin actionbar:A ll_empty:L iv_nullData:I " +
                "tv_opened_customers_empty_view:T ptr_frame_layout:in.srain.cube.views.ptr.PtrFrameLayout " +
                "listview_glycosylated_hemoglobin:ExpandableListView rl_post_report:R iv_post:I tv_post:T",
            "activity_group_info tv_group_back:T group_info_icon:I group_info_name:T " +
                "group_info_introduction:T group_info_leader:T group_info_num:T group_info_member_num:T " +
                "ll_group_member_icon_show:L iv_to_top_off_on:I go_invite_friend:L quit_group:B " +
                "devide_view_group_info group_leader_only:L iv_off_on:I alert_group_name:L " +
                "alert_group_info:L group_name_alert:T main",
            "activity_group_member tv_group_back group_member_delete:T group_member:ListView",
            "activity_group_ranking group_back group_health_ranking:T group_exercise_ranking:T " +
                "group_ranking_self:T group_ranking_listview:ListView ranking_date:L " +
                "group_run_ranking_listview:ListView group_ranking_day:R day_text:T day_line " +
                "group_ranking_week:R week_text:T week_line group_ranking_month:R month_text:T month_line " +
                "ranking_running_date:L btn_back:T date:T btn_next:T go_today:T",
            "activity_heart_rate tv_heart_rate_num:T rl_left_bottom:L " +
                "ky_heart_rate_bluetooth_device_comment:T rb_heart_rate_num:C rb_heart_rate_no_color:C " +
                "ky_heart_rate_enter_start_layout:R heart_rate_web_view:WebView " +
                "ky_heart_rate_device_introduce_info:I tv_hint:T tv_heart_rate_desc:T ll_two_two:L " +
                "ll_show_num:R ll_two:L ll_all:R connect_bluetooth:R " +
                "colorful_progress_view:.view.ColorfulRingProgressView actionBar:A",
            "activity_heart_rate_history_records_head_layout tv_result:T tv_date:T roundProgressbar:P " +
                "rl_history:R tv_conclusion_state:T",
            "activity_home_page actionbar:A actionbar_plus:T ky_health_condition_score_bg_view:R " +
                "ll_home_test:F ky_health_condition_rank_iv:I tv_write_message:B ll_grade:R " +
                "ky_health_condition_score:T ky_health_condition_beat_user_number:T rl_left:R rl_right:R " +
                "rl_test_one:R rl_test_two:R rl_test_three:R rl_test_four:R ll_two_two:L ll_more:L " +
                "scroll:.view.MyGridView lv_activity:I view5 rl_tuijian:R iv_tuijian:I tv_tuijian_title:T " +
                "tuijian_message:T tv_read_number:T",
            "activity_login actionbar:A imgview_logo:I view_username_focus_bg view_password_focus_bg " +
                "edt_input_username:E edt_input_password:E imgBtn_login_username_delete:ImageButton " +
                "imgBtn_login_password_delete:ImageButton btn_login_card:B btn_login_qq btn_login_weixin " +
                "btn_login_confirm btn_login_forget_password btn_login_register",
            "activity_lsweight_measure actionbar:A weight_type:I weight_num:T bone_type:I bone_num:T " +
                "metabolic_type:I metabolic_num:T age_type:I age_num:T bmi_type:I bmi_num:T water_type:I " +
                "water_num:T visceral_type:I visceral_num:T fat_type:I fat_num:T muscle_type:I " +
                "muscle_num:T scf_type:I scf_num:T rb_press_num:C rb_press_num_no_color:C " +
                "tv_lsWeight_intro:T iv_lsWeight_intro:I ll_LSWeight_index_introduce:R " +
                "ky_screen_shot_layout:L tv_completeness:T ky_physique_bluetooth_device_comment:T share:L " +
                "weight_write_data history_weight data_line_weight ky_physique_weight_explain_image " +
                "ky_physique_bmi_explain_image ky_physique_body_age_explain_image " +
                "ky_physique_fat_rate_explain_image ky_physique_water_rate_explain_image " +
                "ky_physique_muscle_rate_explain_image ky_physique_skeleton_weight_explain_image " +
                "ky_physique_base_metabolism_explain_image ky_physique_visceral_explain_image " +
                "ky_physique_scf_explain_image ky_physique_device_introduce_info",
            "activity_main main_bottom main_divider btn_main_record:B btn_main_home:B btn_main_plan:B " +
                "btn_main_discover:B btn_main_person:B fragment_container:F",
            "activity_my_collect tab_layout:com.flyco.tablayout.CommonTabLayout tv_edit:T " +
                "actionbar_home_is_back:T ky_fragment_pager:.base.KYParentViewPager",
            "activity_my_health_consultant actionbar:A " +
                "rv_chat_list:android.support.v7.widget.RecyclerView " +
                "tv_hospital_name:android.support.v7.widget.AppCompatTextView " +
                "tab_layout_health_consultant:com.flyco.tablayout.CommonTabLayout " +
                "view_pager_health_consultant:android.support.v4.view.ViewPager " +
                "rlayout_health_consultant_head imgView_health_consultant_to_chat " +
                "imgView_health_consultant_head:I",
            "activity_mygroup group_back group_listview:ListView tv_nothing:L create_group:L " +
                "join_group:L",
            "activity_oxy_gen_device actionBar:A actionbar_plus:T ll_all high_num:T low_num:T " +
                "pulse_num:T ky_oxygen_bluetooth_device_comment:T tv_oxygen_start:T " +
                "ky_oxygen_device_introduce_info:I rl_enter_data:R rl_left_bottom:R rl_right_bottom:R " +
                "rl_left:G rl_midlle:G rl_right:G ky_physique_device_each_index_introduce:R " +
                "ky_physique_each_index:I rb_press_num:C rb_press_num_no_color:C",
            "activity_oxygen actionBar:A edt_oxygen_num:E edt_oxygen_blood:E edt_oxygen_num_pulse:E " +
                "btn_complete:B ky_oxygen_overall_condition_tv:T rl_left_bottom:R rl_right_bottom:R",
            "activity_oxygen_history_records_head_layout high_press_num:T low_press_num:T " +
                "AfterMealBloodSugar:T tv_date:T tv_conclusion_state:T",
            "activity_pay_doctor actionbar:A rlayout_pay_alipay rlayout_pay_weixin " +
                "imgView_pay_alipay_select:I imgView_pay_weixin_select:I btn_pay_now:B " +
                "tv_pay_serve_name:T listview_pay_doctor_serves:ListView",
            "activity_pillow actionbar:A rb_press_num:C tv_completeness:T rb_press_num_no_color:C " +
                "tv_pillow_tips:T tv_pillow_sleep_time:T tv_pillow_sleep_rate:T tv_pillow_snoring_rate:T " +
                "tv_pillow_snoring_num:T tv_pillow_stop_num:T rl_pillow_start:R ll_pillow_share:L " +
                "history_pillow data_line_pillow iv_pillow_setting iv_pillow_help",
            "activity_pillow_data actionbar:A tv_pillow_data_sleep tv_pillow_data_snore",
            "activity_pillow_history_records tv_date:T tv_hour_num:T tv_snoring_num:T " +
                "tv_stop_snoring_num:T tv_progressNum:T roundProgressbar:P",
            "activity_pillow_setting actionbar:A seek_bar:SeekBar rg_pillow_set_light:RadioGroup " +
                "rg_pillow_set:RadioGroup rb_pillow_set_always:RadioButton " +
                "rb_pillow_set_breath:RadioButton rb_pillow_set_yellow:RadioButton " +
                "rb_pillow_set_green:RadioButton rb_pillow_set_white:RadioButton " +
                "rb_pillow_set_blue:RadioButton",
            "activity_register actionbar:A edt_register_input_username:E edt_register_input_captcha:E " +
                "edt_register_input_password:E imgBtn_register_username_delete:ImageButton " +
                "imgBtn_register_captcha_delete:ImageButton imgBtn_register_password_delete:ImageButton " +
                "btn_register_get_captcha:B btn_register_complete:B btn_register_cannot_get_captcha:B " +
                "chb_register_agreements:CheckBox llayout_regiser_distinct_find_pwd:L " +
                "btn_register_to_login:B rlayout_register_invite_code view_invite_code_focus_bg " +
                "imgBtn_register_invite_code_delete:ImageButton edt_register_input_invite_code:E " +
                "ky_register_xieyi:T rlayout_register_card_info edt_register_input_card_name:T " +
                "edt_register_input_card_number:T",
            "activity_setting actionbar:A avatar:.view.CircleImageView iv_hint:I user_name:T " +
                "user_phone:T ll_personal:L ll_account:L ll_alert_psd:L ll_msg:L ll_home:L ll_help:L " +
                "ll_friend:L ll_about:L ll_bind_device:L",
            "activity_sleep actionbar:A ky_screen_shot_layout tv_sport_press_num:T " +
                "imgBtn_help:ImageButton tv_completeness:T tv_progress_tips:T " +
                "colorful_progress_view:.view.ColorfulRingProgressView layout_sleep_history_record:L " +
                "layout_sleep_data_statistics:L tv_sleep_target_hour:T tv_sleep_target_minute:T " +
                "tv_sleep_light_hour:T tv_sleep_light_minute:T tv_sleep_deep_hour:T " +
                "tv_sleep_deep_minute:T tv_sleep_asleep_hour:T tv_sleep_asleep_minute:T " +
                "tv_sleep_dream_time_hour:T tv_sleep_dream_time_minute:T tv_sleep_awake_time_hour:T " +
                "tv_sleep_awake_time_minute:T ll_sleep_data_two:L",
            "activity_sleep_history_records_head_layout tv_hour_num:T tv_date:T tv_minute_num:T " +
                "tv_progressNum:T roundProgressbar:P",
            "activity_splash imgView_splash:I",
            "activity_sport actionbar:A ky_screen_shot_layout tv_sport_press_num:T " +
                "imgBtn_help:ImageButton tv_completeness:T tv_progress_tips:T tv_sport_distance:T " +
                "tv_sport_goal_steps:T tv_sport_energy:T layout_sport_history_record:L " +
                "layout_sport_data_statistics:L colorful_progress_view:.view.ColorfulRingProgressView " +
                "listview_sport:ListView tv_hint:T tv_sport_group:T rb_press_num:C " +
                "rb_press_num_no_color:C",
            "activity_sport_history_records_head_layout tv_result:T tv_date:T tv_disdance:T " +
                "tv_progressNum:T roundProgressbar:P",
            "activity_uric_acid_device tv_ua_result:T rb_ua_num:C rb_ua_num_no_color:C " +
                "connect_bluetooth:R actionBar:A tv_ua_num:T ll_all:R iv_ua_norm:I high_num:T " +
                "ky_ua_bluetooth_device_comment:T ky_ua_enter_start_layout:R rl_enter_data rl_left_bottom " +
                "rl_right_bottom ll_show_num rl_ua_num_no_color ky_ua_device_introduce_info",
            "activity_uric_acid_history_head tv_date:T tv_result:T tv_conclusion_state:T item_title:T " +
                "item_unit:T rl_history",
            "activity_weight_measure share:L actionbar:A " +
                "ky_physique_device_introduce_info:ImageButton tv_completeness:T rb_press_num:C " +
                "rb_press_num_no_color:C ky_physique_bluetooth_device_comment:T weight_num:T " +
                "weight_type:I bmi_num:T bmi_type:I age_num:T age_type:I fat_num:T fat_type:I water_num:T " +
                "water_type:I muscle_num:T muscle_type:I bone_num:T bone_type:I metabolic_num:T " +
                "metabolic_type:I visceral_num:T visceral_type:I skin_num:T skin_type:I " +
                "weight_write_data:L history_weight:L data_line_weight:L " +
                "ky_blood_lipid_each_index_introduce:R ky_physique_each_index_standard:T " +
                "ky_physique_each_index:I ky_physique_bmi_explain_image:L " +
                "ky_physique_body_age_explain_image:L ky_physique_fat_rate_explain_image:L " +
                "ky_physique_water_rate_explain_image:L ky_physique_muscle_rate_explain_image:L " +
                "ky_physique_skeleton_weight_explain_image:L ky_physique_base_metabolism_explain_image:L " +
                "ky_physique_visceral_fat_explain_image:L ky_physique_subcutaneous_fat_explain_image:L",
            "dialog_activity_pay_complete imgView_pay_doctor_photo:I tv_pay_doctor_serve_content:T " +
                "cancel_button confirm_button",
            "find_tuijian_lv_item view tv_tuijian_title:T iv_tuijian:I tuijian_message:T " +
                "tv_read_number:T iv_delete:I",
            "fragment_data_graph tab_layout:com.flyco.tablayout.CommonTabLayout " +
                "view_pager_graph:android.support.v4.view.ViewPager",
            "fragment_every_day actionbar:A ky_home_again_get_data_btn:B share:L tv_blood_pressure:T " +
                "boold_pressure_progressbar:P ky_home_list_item_high_press:T " +
                "ky_home_list_item_low_press:T ky_home_list_item_pulse:T ky_home_list_item_ecg_layout:L " +
                "tv_ecg:T ecg_progressbar:P ky_home_list_item_ecg:T ky_home_list_item_ecg_limit:T " +
                "tv_weight:T weight_progressbar:P ky_home_list_item_weight:T ky_home_list_item_bmi:T " +
                "ky_home_list_item_bf:T tv_sport:T sport_progressbar:P ky_home_list_item_step_number:T " +
                "ky_home_list_item_target:T ky_home_list_item_blood_sugar_layout:L tv_blood_sugar:T " +
                "boold_sugar_progressbar:P ky_home_list_item_after_blood_sugar:T " +
                "ky_home_list_item_limosis_blood_sugar:T ky_home_list_item_sleep_layout:L tv_sleep:T " +
                "sleep_progressbar:P ky_home_list_item_sleeped:T ky_home_list_item_sleep_target:T " +
                "ky_home_list_item_sleeped_fen:T ky_home_list_item_sleep_target_min:T " +
                "ky_home_list_item_cruorin_layout:L tv_cruorin:T cruorin_progressbar:P " +
                "ky_home_list_item_cruorin:T ky_home_list_item_blood_lipid_layout:L tv_blood_lipid:T " +
                "blood_lipid_progressbar:P ky_home_list_item_tc:T ky_home_list_item_tg:T " +
                "ky_home_list_item_ldl:T ky_home_list_item_hdl:T ky_home_list_item_oxygen_layout:L " +
                "tv_oxygen:T oxygen_progressbar:P ky_home_list_item_oxygen:T " +
                "ky_home_list_item_oxygen_pluse:T ky_home_list_item_oxygen_blood:T " +
                "ky_home_list_item_uric_acid_layout:L tv_uric_acid:T uric_acid_progressbar:P " +
                "ky_home_list_item_uric_acid:T ky_home_list_item_oxygen_range:T " +
                "ky_home_list_item_waist_layout:L tv_waist:T waist_progressbar:P " +
                "ky_home_list_item_waist:T ky_home_list_item_waist_limit:T " +
                "ky_home_list_item_temperature_layout:L tv_temperature:T temperature_progressbar:P " +
                "ky_home_list_item_temperature:T ky_home_list_item_temperature_limit:T " +
                "ky_home_list_item_heart_rate_layout:L tv_heart_rate:T heart_rate_progressbar:P " +
                "ky_home_list_item_heart_rate:T ky_home_list_item_heart_rate_limit:T " +
                "ky_home_list_item_pillow_layout:L tv_pillow:T pillow_progressbar:P " +
                "ky_home_list_item_pillow_time:T ky_home_list_item_pillow_snoring:T " +
                "ky_home_list_item_pillow_stop:T ky_home_list_item_blood_pressure_content_layout " +
                "ky_home_list_item_weight_content_layout ky_home_list_item_sports_content_layout",
            "fragment_find1 actionbar_plus:T tab_layout_find:android.support.design.widget.TabLayout " +
                "viewpager_content_find:android.support.v4.view.ViewPager top_news_viewpager:L dots_ll:L " +
                "top_title:T rl_test_one rl_test_two rl_test_three ucView_find:.view.scroll.UCView " +
                "actionBar:A",
            "fragment_follow_up_records listview_follow_up_records:ExpandableListView ll_empty " +
                "tv_empty_view:T",
            "fragment_guidence listview_guidence_fragment:ListView ll_empty",
            "fragment_health_plan actionbar_plus:T actionbar:A " +
                "fab_health_plan_to_add:android.support.design.widget.FloatingActionButton " +
                "rlayout_health_plan_empty_view listview_health_plan:ListView " +
                "ptr_frame_layout:in.srain.cube.views.ptr.PtrFrameLayout",
            "fragment_my_physical_exam_reserve wv_physical_reserve:WebView " +
                "pb_physical_reserve:ProgressBar",
            "fragment_person_center actionbar_plus:T llayout_person_center_point " +
                "llayout_person_center_collect llayout_person_center_group_number " +
                "rlayout_person_center_my_consultant rlayout_person_center_my_questionnaire " +
                "rlayout_person_center_my_health_record rlayout_person_center_my_medical_report " +
                "rlayout_person_center_feedback rlayout_person_center_setting " +
                "rlayout_person_center_my_appointment rlayout_person_center_my_followup_record " +
                "rlayout_person_center_my_mediacal_record tv_person_center_point_number:T " +
                "tv_person_center_collect_number:T tv_person_center_group_number:T " +
                "tv_person_center_name:T imgView_person_center_vip:I " +
                "imgView_person_center_logo:.view.CircleImageView go_sign sign:T btn_person_center_logout",
            "item_group_member_list member_icon:I member_name:T member_sort:I iv_select:CheckBox",
            "item_group_ranking_list group_rangking_icon:.view.CircleImageView tv_group_ranking:T " +
                "group_rangking_name:T group_ranking_score:T group_ranking_good:I good_num:T ll_good:L",
            "item_image_list image:I selected_tag:I image_selected_bg:T",
            "kyun_activity_area_web_view kyun_health_webview:WebView tv_hint:T",
            "kyun_activity_base_info_view actionbar:A sex_layout:L birthday_layout:L height_layout:L " +
                "weight_layout:L basic_info_pre_btn:B basic_info_next_btn:B basic_info_first:B " +
                "kyun_more_basic_info_submit_btn:L base_info_sex_woman_icon:I base_info_man_icon:I " +
                "base_info_birthday_icon:I kyun_health_basic_info_datePicker:.view.CustomDatePicker " +
                "base_info_height_icon:I height:com.bigkoo.pickerview.lib.WheelView " +
                "base_info_weight_icon:I weight_pre:com.bigkoo.pickerview.lib.WheelView " +
                "weight:com.bigkoo.pickerview.lib.WheelView",
            "kyun_activity_binding_device actionbar:A ky_binding_device_fitband_layout:G " +
                "ky_binding_device_setting_goal_layout:G ky_binding_device_fitband_action_layout:G " +
                "ky_binding_device_fitband_action_layout_divide ky_binding_device_pace_action_layout:G " +
                "ky_binding_device_fitband_action_bind_layout:G " +
                "ky_binding_device_fitband_action_power_off_layout:G ky_binding_device_up_layout " +
                "ky_binding_device_phone_layout:G ky_binding_device_fitband_radio_btn:I " +
                "binding_device_auto_slp_btn:.widget.switchbutton.SwitchButton sleep_start_time:T " +
                "sleep_end_time:T ll_auto_sleep heart_rate_state:T " +
                "binding_device_heart_rate_btn:.widget.switchbutton.SwitchButton " +
                "ky_binding_device_up_radio_btn:I auto_into_sleep_state:T " +
                "ky_binding_device_phone_btn:.widget.switchbutton.SwitchButton " +
                "ky_binding_device_pace_action_bind_layout:R " +
                "ky_binding_device_pace_action_unbind_layout:R ky_binding_device_pace_radio_btn:I " +
                "ky_binding_device_pace_layout:R ll_device",
            "kyun_activity_more_account_manage actionbar:A ky_health_account_manage_lsitview:ListView",
            "kyun_activity_run_enter_hand view_username_focus_bg1 ky_sports_enter_run_goal_edit:E " +
                "ky_run_enter_submit_btn:B",
            "kyun_activity_sleep_enter_hand ky_sleep_enter_sleep_time_edit:T " +
                "ky_sleep_enter_sleep_time_layout:R ky_sleep_enter_submit_btn:B",
            "kyun_view_more_account_manage_list_item ky_more_account_manage_user_name:T " +
                "ky_more_account_manage_nick_name:T ky_more_account_manage_logined_img:I " +
                "ky_more_account_manage_del:I imgView_account_manage_head:.view.CircleImageView " +
                "imgView_account_manage_vip:I view_gap_account_manage",
            "kyun_view_plan_diet_recipe_type_item kyun_recipe_type_name:T",
            "kyun_view_plan_diet_recipe_type_list_item recipes_name:T recipes_steps:T " +
                "recipes_favorite:T recipes_img:I",
            "listitem_guidence tv_listitem_guidence_key:T tv_listitem_guidence_value:T",
            "listitem_health_report layout_item:R orderTitle:T iv_read:I",
            "pay_result",
            "popup_left_listview_item left_item_name:T",
            "popup_title_listview_item tv_popup_doctor_listitem_title:T",
            "recipecollectfragmentlayout " +
                "ptr_frame_search_collect_list:in.srain.cube.views.ptr.PtrFrameLayout " +
                "load_more_list_view_container:.view.loadmore.LoadMoreListViewContainer " +
                "lv_data_collect:ListView",
            "reciptypelistfragmentlayout ll_empty:L " +
                "ptr_frame_search_reciptylist:in.srain.cube.views.ptr.PtrFrameLayout " +
                "load_more_list_view_container:.view.loadmore.LoadMoreListViewContainer lv_data:ListView",
            "weight_history_head_layout weight_time_date:T weight_kg_data:T weight_bmi_data:T " +
                "weight_fat_rate_data:T weight_history_head_state:T",
    };

    /**
     * Maps the one-letter class codes used in TABLE to class names. It is filled once by the
     * static block below and afterwards only read, by viewClass.
     */
    private static final Map<String, String> SHORT = new HashMap<>();

    static {
        // A flat list of pairs, code then class name, so its length must stay even. A value
        // starting with a dot is resolved later against the app package, so A becomes
        // com.elvitec.android.aoyahealth.view.ActionBar.
        String[] s = {"T", "TextView", "I", "ImageView", "L", "LinearLayout", "R", "RelativeLayout",
                "B", "Button", "E", "EditText", "F", "FrameLayout", "G", "ViewGroup",
                "A", ".view.ActionBar", "P", ".view.RoundProgressBar", "C", ".view.ColorCircleRingProgressView"};
        for (int i = 0; i < s.length; i += 2) {
            SHORT.put(s[i], s[i + 1]);
        }
    }

    /**
     * Each id listed for a layout must be found in that layout's inflated tree and, when a class
     * is given, must be an instance of it.
     */
    @Test
    public void everyLayoutHoldsTheViewsItsCodeLooksUp() throws Exception {
        // A bare Activity, taken only through create, supplies the Context for inflation. No
        // screen's own code runs, so the test covers the layout files alone.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The theme is set before the inflater is taken, so theme attributes the layouts refer to
        // resolve against AppTheme rather than the activity's default theme.
        activity.setTheme(R.style.AppTheme);
        // The inflater works in this activity's context and so uses the theme set just above.
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Each entry becomes one line of the failure message: a layout that did not inflate, an id
        // not found, or an id found with the wrong class.
        List<String> faults = new ArrayList<>();
        // Rows are checked in table order, and faults from all rows accumulate in the one list.
        for (String row : TABLE) {
            // Cells must be separated by single spaces. Two spaces in a row give an empty cell,
            // and an empty cell after the first makes getField throw NoSuchFieldException, which
            // ends the test.
            String[] cells = row.split(" ");
            View root;
            // The try covers both the reflective lookup of the layout id and the inflation. An
            // unknown layout name and an inflation error are both recorded, and the loop moves on
            // to the next row.
            try {
                // The resource id is the static int field of that name on R.layout, read with a
                // null receiver. The new FrameLayout serves only to supply layout parameters. With
                // attachToRoot false the layout's own root is returned, so the search below covers
                // only this layout.
                root = inflater.inflate(R.layout.class.getField(cells[0]).getInt(null),
                        new FrameLayout(activity), false);
            } catch (Exception e) {
                // Inflation errors can arrive wrapped, for example an InflateException around a
                // reflection exception around the real one. Following getCause to its end reports
                // the innermost exception, such as the one a custom view's constructor threw.
                Throwable cause = e;
                // The walk stops at the first exception whose getCause is null. A Throwable whose
                // cause is itself also reports null there, so the walk cannot loop on it.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                // Records the layout name and the root cause's toString, for example
                // activity_splash: not inflated: followed by the exception text.
                faults.add(cells[0] + ": not inflated: " + cause);
                // A layout that did not inflate has its ids skipped, so one broken layout adds one
                // line rather than one per id.
                continue;
            }
            // Starts at 1 because cell 0 is the layout name.
            for (int i = 1; i < cells.length; i++) {
                // Gives either [id] or [id, class]. Class names contain dots but no colon, so the
                // table's cells split into at most two parts.
                String[] idAndClass = cells[i].split(":");
                // Unlike the layout lookup, this reflective R.id lookup is outside any try. A name
                // with no R.id field throws NoSuchFieldException out of the test at once instead
                // of joining faults. findViewById searches the root and all its descendants and
                // returns the first match.
                View view = root.findViewById(R.id.class.getField(idAndClass[0]).getInt(null));
                if (view == null) {
                    // For example, activity_splash: no imgView_splash means the id exists in R but
                    // not in that layout's tree.
                    faults.add(cells[0] + ": no " + idAndClass[0]);
                } else if (idAndClass.length > 1 && !viewClass(idAndClass[1]).isInstance(view)) {
                    // isInstance accepts subclasses, so T passes for an EditText or a Button,
                    // since both extend TextView, and G passes for any layout. The message names
                    // the class actually found, for example activity_main: fragment_container is
                    // android.widget.LinearLayout. A class name that does not resolve makes
                    // viewClass throw, which ends the test instead of adding a fault.
                    faults.add(cells[0] + ": " + idAndClass[0] + " is " + view.getClass().getName());
                }
            }
        }
        // The faults joined by newlines form the message, and it is shown only when the list is
        // non-empty, so a single run reports every mismatch across all rows.
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /**
     * Turns a class cell into a Class by trying, in order: SHORT code, app-relative name, fully
     * qualified name, and finally a bare platform class name.
     */
    private static Class<?> viewClass(String name) throws ClassNotFoundException {
        // Codes are expanded first, so a code's value can itself be app-relative, as the values
        // for A, P and C are. A name not in SHORT passes through unchanged.
        String n = SHORT.containsKey(name) ? SHORT.get(name) : name;
        // Prefixes the app package, so .view.CircleImageView becomes
        // com.elvitec.android.aoyahealth.view.CircleImageView. This test comes before the general
        // dot test because a leading dot also counts as containing a dot.
        if (n.startsWith(".")) {
            return Class.forName("com.elvitec.android.aoyahealth" + n);
        }
        // Any other name with a dot is taken as fully qualified, for example
        // android.support.v4.view.ViewPager.
        if (n.contains(".")) {
            return Class.forName(n);
        }
        // Bare names try the three platform packages in this order, and the first hit wins.
        // ListView and ImageButton come from android.widget, WebView from android.webkit, and
        // ViewGroup, reached through G, from android.view.
        for (String pkg : new String[] {"android.widget.", "android.view.", "android.webkit."}) {
            try {
                // Class.forName throws rather than returning null, so the catch moves the search
                // on to the next package.
                return Class.forName(pkg + n);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        // Reached only when all three packages fail. The message carries the expanded name, not
        // the code.
        throw new ClassNotFoundException(n);
    }
}
