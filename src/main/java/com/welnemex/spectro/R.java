package com.welnemex.spectro;

public final class R {
  private R() {}

  public static final class color {
    public static int colorAccent=0x7f050036;
    public static int colorPrimary=0x7f050037;
    public static int colorPrimaryDark=0x7f050038;
    public static int ic_launcher_background=0x7f050075;
    public static int notification=0x7f0500bf;
    public static int splashBackgroundColor=0x7f0500d1;

    private color() {}
  }
  public static final class drawable {
    public static int autofill_inline_suggestion_chip_background=0x7f070058;
    public static int ic_launcher_background=0x7f07008d;
    public static int ic_launcher_foreground=0x7f07008e;
    public static int ic_notification=0x7f070096;
    public static int node_modules_reactnavigationstack_lib_module_vendor_views_assets_backicon=0x7f0700a1;
    public static int node_modules_reactnavigationstack_lib_module_vendor_views_assets_backiconmask=0x7f0700a2;
    public static int rn_edit_text_material=0x7f0700b1;
    public static int splash_background=0x7f0700b2;
    public static int splash_background_from_build=0x7f0700b3;
    public static int src_components_librarymanager_res_images_onboarding_01=0x7f0700b4;
    public static int src_components_librarymanager_res_images_onboarding_02=0x7f0700b5;
    public static int src_components_librarymanager_res_images_onboarding_03=0x7f0700b6;
    public static int src_components_librarymanager_res_images_onboarding_04=0x7f0700b7;
    public static int src_components_librarymanager_res_images_onboarding_05=0x7f0700b8;
    public static int src_ncsnavigator_components_colorwheel__tempassets_picker=0x7f0700b9;
    public static int src_ncsnavigator_components_colorwheel__tempassets_temp_bg_color_wheel=0x7f0700ba;
    public static int src_res_img_akzo_akzo=0x7f0700bb;
    public static int src_res_img_blue_tile=0x7f0700bc;
    public static int src_res_img_chromachecker_icon=0x7f0700bd;
    public static int src_res_img_colormatch_icon=0x7f0700be;
    public static int src_res_img_colormuse_colormusebyvariable=0x7f0700bf;
    public static int src_res_img_colormuse_colormusebyvariable_vert=0x7f0700c0;
    public static int src_res_img_colormuse_colormusepantone=0x7f0700c1;
    public static int src_res_img_colorsnap=0x7f0700c2;
    public static int src_res_img_colorsnapflower=0x7f0700c3;
    public static int src_res_img_compare_icon=0x7f0700c4;
    public static int src_res_img_connection_bluetooth=0x7f0700c5;
    public static int src_res_img_connection_color_muse_2=0x7f0700c6;
    public static int src_res_img_connection_color_muse_2_cap=0x7f0700c7;
    public static int src_res_img_connection_devices=0x7f0700c8;
    public static int src_res_img_connection_muse_cap=0x7f0700c9;
    public static int src_res_img_connection_muselinebasic=0x7f0700ca;
    public static int src_res_img_connection_spectro_1=0x7f0700cb;
    public static int src_res_img_connection_spectro_cap=0x7f0700cc;
    public static int src_res_img_connection_spectrolinebasic=0x7f0700cd;
    public static int src_res_img_coord_analogous=0x7f0700ce;
    public static int src_res_img_coord_complementary=0x7f0700cf;
    public static int src_res_img_coord_split_complementary=0x7f0700d0;
    public static int src_res_img_coord_tetradic=0x7f0700d1;
    public static int src_res_img_coord_triadic=0x7f0700d2;
    public static int src_res_img_devices_color_muse=0x7f0700d3;
    public static int src_res_img_devices_color_muse_menu_icon=0x7f0700d4;
    public static int src_res_img_devices_color_muse_pro=0x7f0700d5;
    public static int src_res_img_devices_color_muse_pro_calibratedark=0x7f0700d6;
    public static int src_res_img_devices_color_muse_pro_dark=0x7f0700d7;
    public static int src_res_img_devices_colorsnap_match=0x7f0700d8;
    public static int src_res_img_devices_colorsnap_match_glow=0x7f0700d9;
    public static int src_res_img_devices_colorsnap_match_pro=0x7f0700da;
    public static int src_res_img_devices_colorsnap_match_pro_line=0x7f0700db;
    public static int src_res_img_devices_spectro_1_calibrationdark=0x7f0700dc;
    public static int src_res_img_devices_spectro_2_dark=0x7f0700dd;
    public static int src_res_img_green_tile=0x7f0700de;
    public static int src_res_img_icons_addimage=0x7f0700df;
    public static int src_res_img_icons_ascending=0x7f0700e0;
    public static int src_res_img_icons_battery0=0x7f0700e1;
    public static int src_res_img_icons_battery100=0x7f0700e2;
    public static int src_res_img_icons_battery25=0x7f0700e3;
    public static int src_res_img_icons_battery50=0x7f0700e4;
    public static int src_res_img_icons_battery75=0x7f0700e5;
    public static int src_res_img_icons_changepassword=0x7f0700e6;
    public static int src_res_img_icons_changesubscription=0x7f0700e7;
    public static int src_res_img_icons_check=0x7f0700e8;
    public static int src_res_img_icons_colormatch=0x7f0700e9;
    public static int src_res_img_icons_compare=0x7f0700ea;
    public static int src_res_img_icons_copyto=0x7f0700eb;
    public static int src_res_img_icons_descending=0x7f0700ec;
    public static int src_res_img_icons_detailview=0x7f0700ed;
    public static int src_res_img_icons_doilyicon=0x7f0700ee;
    public static int src_res_img_icons_empty_color=0x7f0700ef;
    public static int src_res_img_icons_export=0x7f0700f0;
    public static int src_res_img_icons_goto=0x7f0700f1;
    public static int src_res_img_icons_gridview=0x7f0700f2;
    public static int src_res_img_icons_hamburger=0x7f0700f3;
    public static int src_res_img_icons_ic_back=0x7f0700f4;
    public static int src_res_img_icons_ic_question=0x7f0700f5;
    public static int src_res_img_icons_ic_saved_colors=0x7f0700f6;
    public static int src_res_img_icons_inspire=0x7f0700f7;
    public static int src_res_img_icons_leftarrow=0x7f0700f8;
    public static int src_res_img_icons_lockicon=0x7f0700f9;
    public static int src_res_img_icons_logout=0x7f0700fa;
    public static int src_res_img_icons_magnifier=0x7f0700fb;
    public static int src_res_img_icons_manageaccount=0x7f0700fc;
    public static int src_res_img_icons_meticon=0x7f0700fd;
    public static int src_res_img_icons_moveto=0x7f0700fe;
    public static int src_res_img_icons_notesicon=0x7f0700ff;
    public static int src_res_img_icons_onboarding_icon=0x7f070100;
    public static int src_res_img_icons_plus=0x7f070101;
    public static int src_res_img_icons_qrcode=0x7f070102;
    public static int src_res_img_icons_rename=0x7f070103;
    public static int src_res_img_icons_restore=0x7f070104;
    public static int src_res_img_icons_scanhistory=0x7f070105;
    public static int src_res_img_icons_settings=0x7f070106;
    public static int src_res_img_icons_spectroline=0x7f070107;
    public static int src_res_img_icons_substar=0x7f070108;
    public static int src_res_img_icons_support=0x7f070109;
    public static int src_res_img_icons_sync=0x7f07010a;
    public static int src_res_img_jotun_jotunlogo=0x7f07010b;
    public static int src_res_img_jotun_walkthrough_jotun_walkthrough01=0x7f07010c;
    public static int src_res_img_jotun_walkthrough_jotun_walkthrough02=0x7f07010d;
    public static int src_res_img_jotun_walkthrough_jotun_walkthrough03=0x7f07010e;
    public static int src_res_img_jotun_walkthrough_jotun_walkthrough04=0x7f07010f;
    public static int src_res_img_jotun_walkthrough_jotun_walkthrough05=0x7f070110;
    public static int src_res_img_logos_colorsnap_match=0x7f070111;
    public static int src_res_img_logos_colorsnap_match_pro=0x7f070112;
    public static int src_res_img_logos_dandy_logo_teal=0x7f070113;
    public static int src_res_img_logos_variablelogowhite=0x7f070114;
    public static int src_res_img_maps_mapmarker=0x7f070115;
    public static int src_res_img_match_color_muse_default=0x7f070116;
    public static int src_res_img_match_colorsnap_match_scan=0x7f070117;
    public static int src_res_img_match_colorsnap_match_screen_default=0x7f070118;
    public static int src_res_img_measurecolor_measurecolorbanner=0x7f070119;
    public static int src_res_img_ncs_ncslogo=0x7f07011a;
    public static int src_res_img_ncs_ncslogo2=0x7f07011b;
    public static int src_res_img_nosearchresults=0x7f07011c;
    public static int src_res_img_onboarding_colormuse_cm1=0x7f07011d;
    public static int src_res_img_onboarding_colormuse_cm2=0x7f07011e;
    public static int src_res_img_onboarding_colormuse_cm3=0x7f07011f;
    public static int src_res_img_onboarding_colormuse_cm4=0x7f070120;
    public static int src_res_img_onboarding_colormuse_cm5=0x7f070121;
    public static int src_res_img_onboarding_colorsnap_colorsnap=0x7f070122;
    public static int src_res_img_onboarding_colorsnap_csmp_logo=0x7f070123;
    public static int src_res_img_onboarding_colorsnap_step1=0x7f070124;
    public static int src_res_img_onboarding_colorsnap_step2=0x7f070125;
    public static int src_res_img_onboarding_colorsnap_step3=0x7f070126;
    public static int src_res_img_onboarding_colorsnap_step4=0x7f070127;
    public static int src_res_img_onboarding_colorsnap_step5=0x7f070128;
    public static int src_res_img_onboarding_curvelesscompare=0x7f070129;
    public static int src_res_img_onboarding_filters=0x7f07012a;
    public static int src_res_img_onboarding_musescan=0x7f07012b;
    public static int src_res_img_onboarding_ncs_step1=0x7f07012c;
    public static int src_res_img_onboarding_ncs_step2=0x7f07012d;
    public static int src_res_img_onboarding_ncs_step3=0x7f07012e;
    public static int src_res_img_onboarding_ncs_step4=0x7f07012f;
    public static int src_res_img_onboarding_ncs_step5=0x7f070130;
    public static int src_res_img_onboarding_spectroscan=0x7f070131;
    public static int src_res_img_onboarding_step1=0x7f070132;
    public static int src_res_img_onboarding_step2=0x7f070133;
    public static int src_res_img_onboarding_step3=0x7f070134;
    public static int src_res_img_onboarding_step4=0x7f070135;
    public static int src_res_img_onboarding_step5=0x7f070136;
    public static int src_res_img_paintpro_paintprologo=0x7f070137;
    public static int src_res_img_paintpro_ppinspcheck=0x7f070138;
    public static int src_res_img_paintpro_ppinspdash=0x7f070139;
    public static int src_res_img_paintpro_ppinspx=0x7f07013a;
    public static int src_res_img_pantone_pantonelogo=0x7f07013b;
    public static int src_res_img_pantone_pantonelogodarktext=0x7f07013c;
    public static int src_res_img_pantone_pantonelogonotext=0x7f07013d;
    public static int src_res_img_pantone_pantonelogowhitetextalt=0x7f07013e;
    public static int src_res_img_pantone_spectropantonelogo=0x7f07013f;
    public static int src_res_img_ral_rallogo=0x7f070140;
    public static int src_res_img_sherwin_colorsnapmatchpro_arrowclose=0x7f070141;
    public static int src_res_img_sherwin_colorsnapmatchpro_arrowopen=0x7f070142;
    public static int src_res_img_sherwin_colorsnapmatchpro_calcap=0x7f070143;
    public static int src_res_img_sherwin_colorsnapmatchpro_devicedialclosed=0x7f070144;
    public static int src_res_img_sherwin_colorsnapmatchpro_devicedialopen=0x7f070145;
    public static int src_res_img_sherwin_colorsnapmatchpro_inneroptics=0x7f070146;
    public static int src_res_img_sherwin_colorsnapmatchpro_outerdial=0x7f070147;
    public static int src_res_img_spectro_line_drawing=0x7f070148;
    public static int src_res_img_spectrobyvariable=0x7f070149;
    public static int src_res_img_sportmatch_sportcoatrectwhite=0x7f07014a;
    public static int src_res_img_tata_banner=0x7f07014b;
    public static int src_res_img_tata_confidex=0x7f07014c;
    public static int src_res_img_variablecloud_product_library=0x7f07014d;
    public static int src_res_img_variableqc_qc_module=0x7f07014e;
    public static int src_res_img_variableqc_qclogo=0x7f07014f;
    public static int src_res_img_wattylbanner=0x7f070150;
    public static int src_res_img_white_tile=0x7f070151;
    public static int src_theme_tiger_images_tiger=0x7f070152;

    private drawable() {}
  }
  public static final class integer {
    public static int react_native_dev_server_port=0x7f090014;

    private integer() {}
  }
  public static final class mipmap {
    public static int ic_launcher=0x7f0c0000;
    public static int ic_launcher_foreground=0x7f0c0001;
    public static int ic_launcher_round=0x7f0c0002;

    private mipmap() {}
  }
  public static final class string {
    public static int appCenterAnalytics_whenToEnableAnalytics=0x7f0f001d;
    public static int appCenterCrashes_whenToSendCrashes=0x7f0f001e;
    public static int app_name=0x7f0f001f;

    private string() {}
  }
  public static final class style {
    public static int AppTheme=0x7f100009;
    public static int SplashTheme=0x7f100123;

    private style() {}
  }
  public static final class xml {
    public static int filepaths=0x7f120001;

    private xml() {}
  }
}
