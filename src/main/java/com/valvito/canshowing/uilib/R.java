package com.valvito.canshowing.uilib;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int base_background_shape = 2131230982;
        public static final int empty_logo = 2131231027;

        private drawable() {
        }
    }

    public static final class id {
        public static final int iv_desc = 2131362145;
        public static final int iv_header_right = 2131362146;
        public static final int iv_header_title = 2131362147;
        public static final int iv_icon = 2131362149;
        public static final int iv_tap = 2131362153;
        public static final int ll_back = 2131362172;
        public static final int tv_desc = 2131362853;
        public static final int tv_header_title = 2131362854;
        public static final int ui_big_pan = 2131362867;
        public static final int ui_header = 2131362868;
        public static final int ui_ll_bottom = 2131362869;
        public static final int ui_ll_main = 2131362870;
        public static final int ui_ll_scroll = 2131362871;
        public static final int ui_ll_top = 2131362872;
        public static final int ui_small_bottom_pan = 2131362873;
        public static final int ui_small_top_pan = 2131362874;
        public static final int ui_tab_list = 2131362875;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_ui_main = 2131558436;
        public static final int ui_item_grid_h_item = 2131558692;
        public static final int ui_item_grid_item = 2131558693;
        public static final int ui_item_header = 2131558694;
        public static final int ui_item_main_list = 2131558695;
        public static final int ui_item_main_title_list = 2131558696;
        public static final int ui_item_none = 2131558697;
        public static final int ui_item_text = 2131558698;
        public static final int ui_loading_view = 2131558699;

        private layout() {
        }
    }

    public static final class style {
        public static final int Translucent_NoTitle = 2131952049;

        private style() {
        }
    }
}
