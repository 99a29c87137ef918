package com.beldetia.xdevice_api;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static int black=0x7f030000;
        public static int whitegrey=0x7f030001;
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020000;
    }
    public static final class string {
        public static int app_name=0x7f040000;
        public static int ble_not_supported=0x7f040001;
        public static int cancel=0x7f040002;
        public static int no_ble_devices=0x7f040003;
        public static int paired=0x7f040004;
        public static int scan=0x7f040005;
        public static int scanning=0x7f040006;
        public static int select_device=0x7f040007;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f050000;
        public static int AppTheme=0x7f050001;
    }
}
