package com.elvoro.comboseekbar;

public final class R {

    public static final class attr {
        public static final int color = 2130837510;
        public static final int dotCount = 2130837511;
        public static final int endDotDrawable = 2130837512;
        public static final int lineDrawable = 2130837519;
        public static final int middleDotDrawable = 2130837520;
        public static final int multiline = 2130837521;
        public static final int startDotDrawable = 2130837527;
        public static final int textSize = 2130837528;
    }

    public static final class drawable {
        public static final int comboseekbar_background = 2131034178;
        public static final int comboseekbar_bg = 2131034179;
        public static final int comboseekbar_end = 2131034180;
        public static final int comboseekbar_end_bg = 2131034181;
        public static final int comboseekbar_end_progress = 2131034182;
        public static final int comboseekbar_line = 2131034183;
        public static final int comboseekbar_line_bg = 2131034184;
        public static final int comboseekbar_line_progress = 2131034185;
        public static final int comboseekbar_middle = 2131034186;
        public static final int comboseekbar_middle_bg = 2131034187;
        public static final int comboseekbar_middle_progress = 2131034188;
        public static final int comboseekbar_progress = 2131034189;
        public static final int comboseekbar_start = 2131034190;
        public static final int comboseekbar_start_bg = 2131034191;
        public static final int comboseekbar_start_progress = 2131034192;
        public static final int comboseekbar_thumb = 2131034193;
    }

    public static final class style {
        public static final int AppTheme = 2131427330;
    }

    public static final class string {
        public static final int app_name = 2131362157;
    }

    public static final class styleable {
        public static final int ComboSeekBar_color = 0;
        public static final int ComboSeekBar_dotCount = 1;
        public static final int ComboSeekBar_endDotDrawable = 2;
        public static final int ComboSeekBar_lineDrawable = 3;
        public static final int ComboSeekBar_middleDotDrawable = 4;
        public static final int ComboSeekBar_multiline = 5;
        public static final int ComboSeekBar_startDotDrawable = 6;
        public static final int ComboSeekBar_textSize = 7;
        public static final int[] ComboSeekBar = {2130837510, 2130837511, 2130837512, 2130837519, 2130837520, 2130837521, 2130837527, 2130837528};
    }
}
