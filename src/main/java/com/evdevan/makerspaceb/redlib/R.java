package com.evdevan.makerspaceb.redlib;

public final class R {
    public static final class mipmap {
        public static final int icon_open_red_packet1 = 2131492985;
        public static final int icon_open_red_packet10 = 2131492986;
        public static final int icon_open_red_packet11 = 2131492987;
        public static final int icon_open_red_packet2 = 2131492988;
        public static final int icon_open_red_packet3 = 2131492989;
        public static final int icon_open_red_packet4 = 2131492990;
        public static final int icon_open_red_packet5 = 2131492991;
        public static final int icon_open_red_packet6 = 2131492992;
        public static final int icon_open_red_packet7 = 2131492993;
        public static final int icon_open_red_packet8 = 2131492994;
        public static final int icon_open_red_packet9 = 2131492995;
        public static final int ic_launcher = 2131492960;
        public static final int ic_launcher_round = 2131492961;
        public static final int icon_red_packet_close = 2131492998;
        public static final int red_packet_bg = 2131493087;
    }

    public static final class layout {
        public static final int dialog_red_packet = 2131362022;
    }

    public static final class string {
        public static final int app_name = 2131624056;
    }

    public static final class id {
        public static final int iv_avatar = 2131231119;
        public static final int iv_close = 2131231142;
        public static final int iv_open = 2131231228;
        public static final int tv_msg = 2131232150;
        public static final int tv_name = 2131232153;
    }

    public static final class style {
        public static final int custom_dialog = 2131689865;
    }
}
