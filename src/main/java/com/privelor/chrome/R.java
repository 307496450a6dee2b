package com.privelor.chrome;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837715;
        
    }

    public static final class id {
        public static final int message = 2131624197;
        public static final int value = 2131624198;
    }

    public static final class layout {
        public static final int js_prompt = 2130903130;
    }

    public static final class raw {
        public static final int blank_html = 2131099648;
    }

    public static final class string {
        public static final int app_name = 2131165271;
        public static final int cancel = 2131165254;
        public static final int default_encoding = 2131165311;
        public static final int js_dialog_before_unload = 2131165255;
        public static final int js_dialog_before_unload_negative_button = 2131165256;
        public static final int js_dialog_before_unload_positive_button = 2131165257;
        public static final int js_dialog_before_unload_title = 2131165258;
        public static final int js_dialog_title = 2131165259;
        public static final int js_dialog_title_default = 2131165260;
        public static final int ok = 2131165261;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427328;
        public static final int AppTheme = 2131427395;
    }
}
