/*
 * Integer constants grouped by kind, in nested holders for view, layout and color ids. Code can
 * name them without a generated resource class. Each value is a fixed literal, so it has to be
 * kept in step with the ids the built app actually assigns.
 */
package cn.cs.callme;

public final class ResourceIds {
    /**
     * Ids of individual views, looked up by name such as status_view or btnBack.
     */
    public static final class ViewIds{
        public static final int status_view = 2131230967;
        public static final int translucent_view = 2131230999;
        public static final int activity_main_webview = 2131230748;
        public static final int txtTitle = 2131231008;
        public static final int btnBack = 2131230760;
        public static final int titbar = 2131230981;
        public static final int toolBarLayout = 2131230989;
    }

    /**
     * Layout ids, kept separate from view ids.
     */
    public static final class LayoutIds{
        public static final int activity_cs_ad_main = 2131361819;
        public static final int cs_titlebar = 2131361827;
    }

    public static final class ColorIds{
        public static final int colorPrimary = 2131034161;
        public static final int colorPrimaryDark = 2131034162;
    }
}
