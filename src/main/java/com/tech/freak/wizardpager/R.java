package com.tech.freak.wizardpager;

public final class R {
    public static final class array {
        public static final int image_photo_sources = 2130837504;
    }

    public static final class color {
        public static final int review_green = 2131034198;
        public static final int step_pager_next_tab_color = 2131034205;
        public static final int step_pager_previous_tab_color = 2131034206;
        public static final int step_pager_selected_last_tab_color = 2131034207;
        public static final int step_pager_selected_tab_color = 2131034208;
        public static final int text_light = 2131034215;
    }

    public static final class dimen {
        public static final int list_item_height_small = 2131099756;
        public static final int list_item_padding_left = 2131099757;
        public static final int list_item_padding_right = 2131099758;
        public static final int step_pager_tab_height = 2131099766;
        public static final int step_pager_tab_spacing = 2131099767;
        public static final int step_pager_tab_width = 2131099768;
    }

    public static final class drawable {
        public static final int ic_person = 2131165301;
    }

    public static final class id {
        public static final int editTextInput = 2131230794;
        public static final int frameLayoutImageContainer = 2131230807;
        public static final int imageView = 2131230818;
        public static final int progressBar = 2131230880;
        public static final int textViewLocation = 2131230935;
        public static final int textViewLocationStatus = 2131230936;
    }

    public static final class layout {
        public static final int fragment_page = 2131361852;
        public static final int fragment_page_geo = 2131361863;
        public static final int fragment_page_image = 2131361864;
        public static final int fragment_page_text = 2131361868;
        public static final int list_item_review = 2131361872;
    }

    public static final class string {
        public static final int geo_status_found = 2131624064;
        public static final int geo_status_location = 2131624065;
        public static final int geo_status_searching = 2131624066;
        public static final int review = 2131624172;
    }

    public static final class style {
        public static final int WizardFormLabel = 2131689833;
        public static final int WizardPageContainer = 2131689834;
        public static final int WizardPageContent = 2131689835;
        public static final int WizardPageImage = 2131689836;
        public static final int WizardPageImageContainer = 2131689837;
        public static final int WizardPageTitle = 2131689838;
    }
}
