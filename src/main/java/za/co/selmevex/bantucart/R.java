package za.co.selmevex.bantucart;

public final class R {
  private R() {}

  public static final class array {
    public static int com_google_firebase_crashlytics_build_ids_arch=0x7f030000;

    public static int com_google_firebase_crashlytics_build_ids_build_id=0x7f030001;

    public static int com_google_firebase_crashlytics_build_ids_lib=0x7f030002;

    private array() {}
  }

  public static final class color {
    public static int bantu_black=0x7f050002;

    public static int bantu_green=0x7f050003;

    public static int bantu_light_green=0x7f050004;

    public static int bantu_light_grey=0x7f050005;

    public static int bantu_orange=0x7f050006;

    public static int bantu_red=0x7f050007;

    public static int black=0x7f050008;

    public static int ic_launcher_background=0x7f050016;

    public static int purple_200=0x7f050019;

    public static int purple_500=0x7f05001a;

    public static int purple_700=0x7f05001b;

    public static int teal_200=0x7f05001c;

    public static int teal_700=0x7f05001d;

    public static int white=0x7f050020;

    private color() {}
  }

  public static final class drawable {
    public static int bantucart=0x7f070001;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0b0000;

    public static int ic_launcher_foreground=0x7f0b0001;

    public static int ic_launcher_round=0x7f0b0002;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name=0x7f0d0001;

    public static int com_google_firebase_crashlytics_mapping_file_id=0x7f0d000c;

    public static int com_google_firebase_crashlytics_version_control_info=0x7f0d000d;

    public static int default_notification_channel_id=0x7f0d0021;

    public static int gcm_defaultSenderId=0x7f0d0025;

    public static int google_api_key=0x7f0d0026;

    public static int google_app_id=0x7f0d0027;

    public static int google_crash_reporting_api_key=0x7f0d0028;

    public static int google_storage_bucket=0x7f0d0029;

    public static int project_id=0x7f0d0079;

    private string() {}
  }

  public static final class style {
    public static int Theme_Bantucart=0x7f0e0009;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules=0x7f100000;

    public static int data_extraction_rules=0x7f100001;

    public static int network_security_config=0x7f100002;

    private xml() {}
  }
}
