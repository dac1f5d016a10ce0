package cn.jaldador.hanye.tv;

/** 资源 ID 索引。 */
public final class R {
    private R() {}

    public static final class bool {
        private bool() {}
        public static final int show_settings_fab = 0x7f040003;
    }

    public static final class color {
        private color() {}
        public static final int bg = 0x7f050021;
        public static final int danger = 0x7f05002f;
        public static final int ink = 0x7f050060;
        public static final int ink2 = 0x7f050061;
        public static final int line = 0x7f050062;
        public static final int muted = 0x7f0500b8;
        public static final int signal = 0x7f0500ca;
        public static final int signal_bright = 0x7f0500cb;
        public static final int surface = 0x7f0500cc;
        public static final int text = 0x7f0500d5;
    }

    public static final class drawable {
        private drawable() {}
        public static final int bg_button = 0x7f070057;
        public static final int bg_input = 0x7f070058;
        public static final int bg_panel = 0x7f070059;
        public static final int ic_launcher_fg = 0x7f070069;
        public static final int progress_bar = 0x7f07008f;
        public static final int tv_banner = 0x7f070093;
    }

    public static final class id {
        private id() {}
        public static final int btnConnect = 0x7f080058;
        public static final int btnSettings = 0x7f080059;
        public static final int inputIp = 0x7f0800c1;
        public static final int overlay = 0x7f080117;
        public static final int overlayText = 0x7f080118;
        public static final int progress = 0x7f080127;
        public static final int textError = 0x7f080180;
        public static final int textPort = 0x7f080181;
        public static final int webView = 0x7f0801aa;
    }

    public static final class layout {
        private layout() {}
        public static final int activity_browser = 0x7f0b001c;
        public static final int activity_setup = 0x7f0b001d;
    }

    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 0x7f0c0000;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 0x7f0e001b;
        public static final int btn_connect = 0x7f0e001f;
        public static final int btn_save = 0x7f0e0020;
        public static final int error_bad_ip = 0x7f0e0026;
        public static final int error_empty_ip = 0x7f0e0027;
        public static final int ip_hint = 0x7f0e002e;
        public static final int loading = 0x7f0e0030;
        public static final int menu_change_ip = 0x7f0e0045;
        public static final int menu_settings = 0x7f0e0046;
        public static final int port_fixed = 0x7f0e006f;
        public static final int setup_hint = 0x7f0e0071;
        public static final int setup_title = 0x7f0e0072;
    }

    public static final class style {
        private style() {}
        public static final int Hanye_Button = 0x7f0f00e8;
        public static final int Hanye_EditText = 0x7f0f00e9;
        public static final int Theme_HanyeTv = 0x7f0f0353;
        public static final int Theme_HanyeTv_Fullscreen = 0x7f0f0354;
    }

    public static final class xml {
        private xml() {}
        /** 网络安全配置。 */
        public static final int network_security_config = 0x7f110000;
    }
}
