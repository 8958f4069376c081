package de.dalsalin.camviewer;

public final class R {
    private R() {
    }

    public static final class color {
        public static int accent = 2131099673;
        public static int bg_dark = 2131099682;
        public static int black = 2131099683;
        public static int white = 2131100432;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher = 2131230945;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_add = 2131361891;
        public static int btn_back = 2131361892;
        public static int btn_ptz_toggle = 2131361893;
        public static int cam_name = 2131361897;
        public static int cb_ptz = 2131361901;
        public static int grid = 2131362058;
        public static int in_backend = 2131362076;
        public static int in_camid = 2131362077;
        public static int in_name = 2131362078;
        public static int in_ptz_host = 2131362079;
        public static int in_ptz_pass = 2131362080;
        public static int in_ptz_port = 2131362081;
        public static int in_ptz_user = 2131362082;
        public static int in_rtsp = 2131362083;
        public static int player_view = 2131362217;
        public static int preset_row = 2131362221;
        public static int ptz_down = 2131362225;
        public static int ptz_home = 2131362226;
        public static int ptz_left = 2131362227;
        public static int ptz_panel = 2131362228;
        public static int ptz_right = 2131362229;
        public static int ptz_up = 2131362230;
        public static int ptz_zoom_in = 2131362231;
        public static int ptz_zoom_out = 2131362232;
        public static int rb_backend = 2131362235;
        public static int rb_rtsp = 2131362236;
        public static int source_group = 2131362283;
        public static int tv_title = 2131362361;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558428;
        public static int activity_single = 2131558429;
        public static int dialog_camera = 2131558446;
        public static int item_camera = 2131558459;

        private layout() {
        }
    }

    public static final class string {
        public static int action_cancel = 2131755035;
        public static int action_save = 2131755036;
        public static int app_name = 2131755038;
        public static int btn_add_camera = 2131755046;
        public static int cb_ptz = 2131755054;
        public static int error_camid_missing = 2131755060;
        public static int error_name_missing = 2131755062;
        public static int error_ptzhost_missing = 2131755063;
        public static int error_rtsp_missing = 2131755064;
        public static int hint_backend = 2131755121;
        public static int hint_cam_id = 2131755122;
        public static int hint_name = 2131755123;
        public static int hint_ptz_host = 2131755124;
        public static int hint_ptz_pass = 2131755125;
        public static int hint_ptz_port = 2131755126;
        public static int hint_ptz_user = 2131755127;
        public static int hint_rtsp = 2131755128;
        public static int label_app_title = 2131755131;
        public static int label_backend = 2131755132;
        public static int label_backend_base = 2131755133;
        public static int label_cam_id = 2131755134;
        public static int label_camera = 2131755135;
        public static int label_camera_n = 2131755136;
        public static int label_name = 2131755137;
        public static int label_ptz = 2131755138;
        public static int label_ptz_short = 2131755139;
        public static int label_rtsp_url = 2131755140;
        public static int label_source = 2131755141;
        public static int menu_delete = 2131755180;
        public static int menu_edit = 2131755181;
        public static int msg_remove_camera = 2131755182;
        public static int title_add_camera = 2131755257;
        public static int title_delete_camera = 2131755258;
        public static int title_edit_camera = 2131755259;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_SmartysCamViewer = 2131821209;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131951616;

        private xml() {
        }
    }
}
