package com.obbetro.commonutils;

public final class R {
    public static final class attr {
        public static final int clipChildren=0x7f01002a;
        public static final int clipToPadding=0x7f01002b;
        public static final int fadeScrollbars=0x7f010028;
        public static final int isScrollContainer=0x7f010029;
        public static final int smoothScrollbar=0x7f010027;
    }
    public static final class layout {
        public static final int l_better_list_view = 0x7f030023;
        public static final int l_empty_view = 0x7f030024;
        public static final int l_load_more_item = 0x7f030025;
    }
    public static final class id {
        public static final int better_list_empty_text_view = 0x7f0d0067;
        public static final int better_list_view_empty = 0x7f0d0065;
        public static final int better_list_view_list = 0x7f0d0064;
        public static final int better_list_view_progress = 0x7f0d0066;
        public static final int pb_load_more_news = 0x7f0d0068;
    }
    public static final class string {
        public static final int empty = 0x7f060046;
    }
    public static final class styleable {
        public static final int[] BetterListView = {
            0x7f010027, 0x7f010028, 
            0x7f010029, 0x7f01002a, 
            0x7f01002b
            };
        public static final int BetterListView_clipChildren = 3;
        public static final int BetterListView_clipToPadding = 4;
        public static final int BetterListView_fadeScrollbars = 1;
        public static final int BetterListView_isScrollContainer = 2;
        public static final int BetterListView_smoothScrollbar = 0;
    }
}
