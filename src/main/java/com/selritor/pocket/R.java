package com.selritor.pocket;

/**
 * Generated resource identifiers for the Android application.
 */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}
    public static int hero_allure = 2130968577;
    public static int method_allure = 2130968586;
    public static int agent_allure = 2130968576;
    public static int ic_launcher_background = 2130968584;
    public static int ic_launcher_foreground = 2130968585;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 2131296256;
  }

  public static final class string {
    private string() {}
    public static int app_name = 2131361793;
  }

  public static final class style {
    private style() {}
    public static int Theme_LemniscPocket = 2131427338;
  }

  public static final class font {
    private font() {}
    public static int cinzel_semibold = 2131034112;
    public static int jetbrains_mono_medium = 2131034113;
    public static int jetbrains_mono_regular = 2131034114;
    public static int playfair_display_semibold = 2131034115;
    public static int playfair_display_semibold_italic = 2131034116;
    public static int plus_jakarta_sans_regular = 2131034117;
    public static int plus_jakarta_sans_semibold = 2131034118;
  }

  public static final class xml {
    private xml() {}
    public static int file_paths = 2131558400;
  }
}
