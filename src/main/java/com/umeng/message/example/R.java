package com.umeng.message.example;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837725;
        public static final int open_button = 2130837789;
        public static final int close_button = 2130837641;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165191;
        public static final int activity_vertical_margin = 2131165200;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361849;
    }

    public static final class layout {
        public static final int activity_main = 2130903077;
        public static final int activity_test = 2130903079;
        public static final int notification_view = 2130903153;
    }

    public static final class id {
        public static final int notification_large_icon = 2131558868;
        public static final int notification_small_icon = 2131558871;
        public static final int notification_title = 2131558869;
        public static final int notification_text = 2131558870;
    }

    public static final class raw {
        public static final int xinwenlianbo = 2131034115;
    }

}
