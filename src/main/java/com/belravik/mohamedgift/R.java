package com.belravik.mohamedgift;

public final class R {
    public static final class mipmap {
        public static final int ic_launcher = 0x7f020000;
        public static final int ic_launcher_foreground = 0x7f020001;
        public static final int ic_launcher_round = 0x7f020002;
    }
    public static final class color {
        public static final int brand_bg = 0x7f010000;
        public static final int brand_gold = 0x7f010001;
        public static final int brand_red = 0x7f010002;
    }
    public static final class string {
        public static final int app_name = 0x7f030000;
    }
    public static final class style {
        public static final int AppTheme = 0x7f040000;
    }
}
