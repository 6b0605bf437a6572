package ru.lorromex.courier;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int brand_launcher_background = 0x7f08007a;
    public static int brand_launcher_foreground = 0x7f08007b;
    public static int brand_launcher_monochrome = 0x7f08007c;
    public static int ic_order_notification = 0x7f080181;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int lorromex_launcher = 0x7f0e0000;
  }

  public static final class raw {
    private raw() {}

    public static int poedet_notification = 0x7f100001;
  }

  public static final class string {
    private string() {}

    public static int gcm_defaultSenderId = 0x7f1100a1;
    public static int google_api_key = 0x7f1100a2;
    public static int google_app_id = 0x7f1100a3;
    public static int google_storage_bucket = 0x7f1100a4;
    public static int project_id = 0x7f11014d;
  }

  public static final class style {
    private style() {}

    public static int TowTheme = 0x7f1202f8;
  }
}
