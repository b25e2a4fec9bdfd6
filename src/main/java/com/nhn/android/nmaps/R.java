package com.nhn.android.nmaps;

/** AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class R {
    public static final class string {
        public static final int app_name=0x7f0f0020;
    }
    public static final class id {
        public static final int auto=0x7f090023;
        public static final int none=0x7f090719;
        public static final int normal=0x7f09071a;
    }
    public static final class drawable {
        public static final int library_btn_navermap_bg=0x7f080089;
        public static final int library_btn_navermap_bg_pressed=0x7f08008a;
        public static final int library_naver_logo=0x7f08008b;
        public static final int mapbg_blank=0x7f080097;
        public static final int selector_btn_navermap_bg=0x7f0800bc;
    }
}
