package com.selrator.content;

public final class R {
    private R() {

    }

    public static final class xml {
        private xml() {

        }

        public static int authenticator = 2132213760;
        public static int syncadapter = 2132213777;
    }

    public static final class string {
        private string() {

        }

        public static int sync_adapter_account = 2131953704;
        public static int sync_adapter_authority = 2131953705;
    }

    public static final class raw {
        private raw() {

        }

        public static int headers_test = 2131886095;
    }
}
