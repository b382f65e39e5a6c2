package com.vungle.mediation;

public final class R {
  public static final class attr {
    public static final int adSize = 0x7f01002d;
    public static final int adSizes = 0x7f01002e;
    public static final int adUnitId = 0x7f01002f;
    public static final int buttonSize = 0x7f01014a;
    public static final int circleCrop = 0x7f01011b;
    public static final int colorScheme = 0x7f01014b;
    public static final int imageAspectRatio = 0x7f01011a;
    public static final int imageAspectRatioAdjust = 0x7f010119;
    public static final int scopeUris = 0x7f01014c;
  }

  public static final class color {
    public static final int common_google_signin_btn_text_dark = 0x7f0d01cb;
    public static final int common_google_signin_btn_text_dark_default = 0x7f0d0063;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f0d0064;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0d0065;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f0d0066;
    public static final int common_google_signin_btn_text_light = 0x7f0d01cc;
    public static final int common_google_signin_btn_text_light_default = 0x7f0d0067;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f0d0068;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0d0069;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f0d006a;
    public static final int common_google_signin_btn_tint = 0x7f0d01cd;
  }

  public static final class drawable {
    public static final int common_full_open_on_phone = 0x7f0200b2;
    public static final int common_google_signin_btn_icon_dark = 0x7f0200b3;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f0200b4;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f0200b5;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0200b6;
    public static final int common_google_signin_btn_icon_disabled = 0x7f0200b7;
    public static final int common_google_signin_btn_icon_light = 0x7f0200b8;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f0200b9;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f0200ba;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0200bb;
    public static final int common_google_signin_btn_text_dark = 0x7f0200bc;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0200bd;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f0200be;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0200bf;
    public static final int common_google_signin_btn_text_disabled = 0x7f0200c0;
    public static final int common_google_signin_btn_text_light = 0x7f0200c1;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0200c2;
    public static final int common_google_signin_btn_text_light_normal = 0x7f0200c3;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0200c4;
    public static final int googleg_disabled_color_18 = 0x7f0200d3;
    public static final int googleg_standard_color_18 = 0x7f0200d4;
  }

  public static final class id {
    public static final int adjust_height = 0x7f0f004e;
    public static final int adjust_width = 0x7f0f004f;
    public static final int auto = 0x7f0f002d;
    public static final int dark = 0x7f0f0068;
    public static final int icon_only = 0x7f0f0065;
    public static final int light = 0x7f0f0069;
    public static final int none = 0x7f0f001c;
    public static final int standard = 0x7f0f0066;
    public static final int wide = 0x7f0f0067;
  }

  public static final class integer {
    public static final int google_play_services_version = 0x7f0c0008;
  }

  public static final class string {
    public static final int common_google_play_services_enable_button = 0x7f08002a;
    public static final int common_google_play_services_enable_text = 0x7f08002b;
    public static final int common_google_play_services_enable_title = 0x7f08002c;
    public static final int common_google_play_services_install_button = 0x7f08002d;
    public static final int common_google_play_services_install_text = 0x7f08002e;
    public static final int common_google_play_services_install_title = 0x7f08002f;
    public static final int common_google_play_services_notification_ticker = 0x7f080030;
    public static final int common_google_play_services_unknown_issue = 0x7f080031;
    public static final int common_google_play_services_unsupported_text = 0x7f080032;
    public static final int common_google_play_services_update_button = 0x7f080033;
    public static final int common_google_play_services_update_text = 0x7f080034;
    public static final int common_google_play_services_update_title = 0x7f080035;
    public static final int common_google_play_services_updating_text = 0x7f080036;
    public static final int common_google_play_services_wear_update_text = 0x7f080037;
    public static final int common_open_on_phone = 0x7f080038;
    public static final int common_signin_button_text = 0x7f080039;
    public static final int common_signin_button_text_long = 0x7f08003a;
    public static final int s1 = 0x7f080045;
    public static final int s2 = 0x7f080046;
    public static final int s3 = 0x7f080047;
    public static final int s4 = 0x7f080048;
    public static final int s5 = 0x7f080049;
    public static final int s6 = 0x7f08004a;
  }

  public static final class style {
    public static final int Theme_IAPTheme = 0x7f0a0151;
  }

  public static final class styleable {
    public static final int[] AdsAttrs = { 0x7f01002d, 0x7f01002e, 0x7f01002f };
    public static final int AdsAttrs_adSize = 0;
    public static final int AdsAttrs_adSizes = 1;
    public static final int AdsAttrs_adUnitId = 2;
    public static final int[] LoadingImageView = { 0x7f010119, 0x7f01011a, 0x7f01011b };
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int[] SignInButton = { 0x7f01014a, 0x7f01014b, 0x7f01014c };
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
  }
}
