package com.example.riderone;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7F060022;
        public static int white = 0x7F060268;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7F0800C3;
        public static int ic_launcher_background_inset = 0x7F0800C4;
        public static int ic_launcher_foreground = 0x7F0800C5;
        public static int ic_launcher_foreground_empty = 0x7F0800C6;
        public static int riderone_launcher_foreground = 0x7F0800FD;
        public static int riderone_launcher_icon = 0x7F0800FE;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7F0D0000;
        public static int ic_launcher_round = 0x7F0D0001;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7F10001C;
        private string() {}
    }

    public static final class style {
        public static int Theme_RiderOne = 0x7F110250;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7F130000;
        public static int data_extraction_rules = 0x7F130001;
        public static int file_paths = 0x7F130002;
        public static int network_security_config = 0x7F130003;
        private xml() {}
    }
}
