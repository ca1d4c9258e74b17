package com.zalsalia.customcal;

public final class R {
    public static final class drawable {
        public static final int cell_back_dot=0x7f020049;
        public static final int cell_back_sel=0x7f02004a;
        public static final int left_arrow=0x7f0200a2;
        public static final int next_arrow=0x7f0200e3;
        public static final int previous_arrow=0x7f020105;
        public static final int red_border_gray_bg=0x7f020123;
        public static final int right_arrow=0x7f020129;
    }
    public static final class layout {
        public static final int calendar_view=0x7f030019;
        public static final int date_grid_fragment=0x7f03001e;
        public static final int normal_date_cell=0x7f03004a;
        public static final int weekday_textview=0x7f0300b9;
    }
    public static final class string {
        public static final int app_name=0x7f080020;
    }
    public static final class id {
        public static final int calendar_dot=0x7f0a012b;
        public static final int calendar_gridview=0x7f0a00ac;
        public static final int calendar_iv=0x7f0a0129;
        public static final int calendar_layout=0x7f0a0128;
        public static final int calendar_left_arrow=0x7f0a00a3;
        public static final int calendar_month_year_textview=0x7f0a00a4;
        public static final int calendar_right_arrow=0x7f0a00a5;
        public static final int calendar_title_view=0x7f0a00a2;
        public static final int calendar_tv=0x7f0a012a;
        public static final int months_infinite_pager=0x7f0a00a7;
        public static final int weekday_gridview=0x7f0a00a6;
    }
    public static final class color {
        public static final int blue_bl=0x7f090003;
        public static final int blue_dark=0x7f090004;
        public static final int blue_light=0x7f090005;
        public static final int orange=0x7f090026;
        public static final int red=0x7f090033;
        public static final int txt_red=0x7f09003e;
        public static final int xx=0x7f090044;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
