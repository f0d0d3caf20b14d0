package com.sollario.downloads;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_action_search = 2131231360;

        private drawable() {
        }
    }

    public static final class style {
        public static int AppTheme = 2132017185;

        private style() {
        }
    }

    public static final class string {
        public static int Connection_TimedOut = 2131951702;
        public static int Content_Unavailable = 2131951703;
        public static int Network_Error = 2131951737;
        public static int No_Cache = 2131951738;
        public static int No_Internet_Connection = 2131951739;
        public static int Service_Unavailable = 2131951767;
        public static int Unexpected_Error = 2131951780;
        public static int app_name = 2131951968;
        public static int intentChooser_sendReportUsing = 2131952801;
        public static int intentChooser_shareVia = 2131952802;
        public static int intentChooser_urls = 2131952803;
        public static int urls_connectionCheck = 2131954024;
        public static int urls_googlePlayPackage = 2131954027;
        public static int use_user_agent = 2131954044;

        private string() {
        }
    }
}
