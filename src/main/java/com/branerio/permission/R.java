package com.branerio.permission;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int qq_permission_shake_anim = 2130772009;

        private anim() {
        }
    }

    public static final class color {
        public static final int color_permission_lib = 2131099718;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_btn_settings = 2131230850;
        public static final int bg_btn_settings_stroke = 2131230851;
        public static final int bg_dialog = 2131230857;
        public static final int bg_round_16 = 2131230868;
        public static final int bg_round_16_yellow = 2131230869;
        public static final int dialog_corner_6_bg = 2131231031;
        public static final int icon_close_dialog = 2131231307;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn_cancle = 2131361961;
        public static final int btn_confirm = 2131361962;
        public static final int iv_close_dialog = 2131362545;
        public static final int tv_apply = 2131364085;
        public static final int tv_hint_message = 2131364252;
        public static final int tv_setting = 2131364450;
        public static final int tv_sure = 2131364475;
        public static final int tv_title = 2131361968;
        public static final int txt_content = 2131364555;
        public static final int txt_title = 2131364595;

        private id() {
        }
    }

    public static final class layout {
        public static final int dilog_permission_view = 2131558622;
        public static final int new_permission_dialog_layout = 2131559026;

        private layout() {
        }
    }

    public static final class style {
        public static final int common_dialog = 2131821110;
        public static final int qq_permission_dialog_style = 2131821120;

        private style() {
        }
    }
}
