package com.evrerel.text;

public final class R {
  private R() {}

  public static final class attr {
    public static int fontFile = 0x7f04037c;
    public static int fontFileBold = 0x7f04037d;
    public static int fontFileBoldItalic = 0x7f04037e;
    public static int fontFileItalic = 0x7f04037f;
    public static int fontPath = 0x7f040380;
    public static int font_multiplier_extra_large = 0x7f04038c;
    public static int font_multiplier_large = 0x7f04038d;
    public static int font_multiplier_medium = 0x7f04038e;
    public static int font_multiplier_small = 0x7f04038f;
    public static int multiplier = 0x7f0405d6;

    private attr() {}
  }

  public static final class color {
    public static int dialog_text_color = 0x7f060166;
    public static int dialog_title_color = 0x7f060167;
    public static int font_size_dialog_background_color = 0x7f06018c;

    private color() {}
  }

  public static final class dimen {
    public static int font_size_dialog_text_size = 0x7f0701de;
    public static int seek_bar_hor_line_width = 0x7f0706cd;
    public static int seek_bar_ver_line_height = 0x7f0706ce;
    public static int seek_bar_ver_line_width = 0x7f0706cf;

    private dimen() {}
  }

  public static final class drawable {
    public static int color_holo_blue_light = 0x7f080193;
    public static int color_transparent = 0x7f080195;
    public static int radio_button_off = 0x7f0805a2;
    public static int radio_button_on = 0x7f0805a3;
    public static int seek_bar_thumb = 0x7f0805cb;
    public static int transparent_selector = 0x7f08060a;

    private drawable() {}
  }

  public static final class id {
    public static int dialog_title = 0x7f0a0300;
    public static int font_size_bar = 0x7f0a0401;
    public static int larger_font_label = 0x7f0a04dc;
    public static int list = 0x7f0a0500;
    public static int selector_icon = 0x7f0a088b;
    public static int smaller_font_label = 0x7f0a08b2;
    public static int text = 0x7f0a0952;

    private id() {}
  }

  public static final class layout {
    public static int dialog_font_size = 0x7f0d00b7;
    public static int font_size_buttons = 0x7f0d00ce;
    public static int font_size_row_item = 0x7f0d00cf;

    private layout() {}
  }

  public static final class string {
    public static int app_name = 0x7f130160;
    public static int font_size = 0x7f13045a;
    public static int font_size_bigger = 0x7f13045b;
    public static int font_size_dialog_title = 0x7f13045c;
    public static int font_size_multiplier_1 = 0x7f13045d;
    public static int font_size_multiplier_2 = 0x7f13045e;
    public static int font_size_multiplier_3 = 0x7f13045f;
    public static int font_size_multiplier_4 = 0x7f130460;
    public static int font_size_smaller = 0x7f130461;

    private string() {}
  }

  public static final class style {
    public static int FontSizeDialogStyle = 0x7f140217;
    public static int FontSizeLabelStyle = 0x7f140218;
    public static int FontSizeLabelStyle_Large = 0x7f140219;
    public static int FontSizeLabelStyle_Small = 0x7f14021a;
    public static int MultiplierStyle = 0x7f14026c;

    private style() {}
  }

  public static final class styleable {
    public static int FontSizeDialog_multiplier = 0;
    public static int[] FontSizeDialog = { 0x7f0405d6 };
    public static int Multiplier_font_multiplier_extra_large = 0;
    public static int Multiplier_font_multiplier_large = 1;
    public static int Multiplier_font_multiplier_medium = 2;
    public static int Multiplier_font_multiplier_small = 3;
    public static int[] Multiplier = {
      0x7f04038c, 0x7f04038d, 0x7f04038e, 0x7f04038f
    };
    public static int WPTextAppearance_android_letterSpacing = 3;
    public static int WPTextAppearance_android_textColor = 2;
    public static int WPTextAppearance_android_textSize = 0;
    public static int WPTextAppearance_android_textStyle = 1;
    public static int WPTextAppearance_fontFile = 4;
    public static int WPTextAppearance_fontFileBold = 5;
    public static int WPTextAppearance_fontFileBoldItalic = 6;
    public static int WPTextAppearance_fontFileItalic = 7;
    public static int[] WPTextAppearance = {
      0x01010095, 0x01010097, 0x01010098, 0x010104b6, 0x7f04037c,
      0x7f04037d, 0x7f04037e, 0x7f04037f
    };

    private styleable() {}
  }
}
