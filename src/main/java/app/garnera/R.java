package app.garnera;

/**
 * Resource IDs of the app.
 */
public final class R {
  private R() {
  }

  public static final class color {
    public static int ic_launcher_background = 2131099702;

    public static int primary = 2131099717;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_notification = 2131230815;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_foreground = 2131558401;

    public static int ic_launcher_round = 2131558402;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 2131623964;

    public static int sessions_long = 2131624054;

    public static int sessions_short = 2131624055;

    public static int sos_description = 2131624056;

    public static int sos_long = 2131624057;

    public static int sos_short = 2131624058;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Garnera = 2131689743;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 2131820544;

    public static int data_extraction_rules = 2131820545;

    public static int network_security_config = 2131820546;

    public static int shortcuts = 2131820547;

    private xml() {
    }
  }
}
