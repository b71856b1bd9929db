package org.drarivel.xnews_es;

/* Resource identifiers for the application's resources. */
public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int flip=0x7f040002;
        public static final int push_down_in=0x7f040003;
        public static final int push_down_out=0x7f040004;
        public static final int push_left_in=0x7f040005;
        public static final int push_left_out=0x7f040006;
        public static final int push_right_in=0x7f040007;
        public static final int push_right_out=0x7f040008;
        public static final int push_up_in=0x7f040009;
        public static final int push_up_out=0x7f04000a;
    }
    public static final class attr {
        public static final int dragndrop_background=0x7f010003;
        public static final int expanded_height=0x7f010001;
        public static final int grabber=0x7f010002;
        public static final int normal_height=0x7f010000;
        public static final int remove_mode=0x7f010004;
    }
    public static final class color {
        public static final int bg_loadingbar=0x7f070002;
        public static final int bg_photoinfo=0x7f070003;
        public static final int columbar_text_selectedcolor=0x7f070005;
        public static final int columbar_text_unselectedcolor=0x7f070004;
        public static final int darkgrey=0x7f070001;
        public static final int gold=0x7f070008;
        public static final int lightgrey=0x7f070000;
        public static final int tab_photo_column_text=0x7f07000b;
        public static final int tab_text_selected=0x7f070009;
        public static final int tab_text_unselected=0x7f07000a;
        public static final int transparent=0x7f070007;
        public static final int white=0x7f070006;
    }
    public static final class drawable {
        public static final int arrow_left=0x7f020000;
        public static final int arrow_right=0x7f020001;
        public static final int blank=0x7f020002;
        public static final int button_bg=0x7f020003;
        public static final int categorypoint=0x7f020004;
        public static final int celldefaultimg=0x7f020005;
        public static final int collect_selected=0x7f020006;
        public static final int collect_unselected=0x7f020007;
        public static final int contentbarbackground=0x7f020008;
        public static final int favorites=0x7f020009;
        public static final int favoritesdone=0x7f02000a;
        public static final int footview_button=0x7f02000b;
        public static final int goback=0x7f02000c;
        public static final int grabber=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int imageborder=0x7f02000f;
        public static final int info=0x7f020010;
        public static final int ireport=0x7f020011;
        public static final int list_divider_line=0x7f020012;
        public static final int list_item_selector=0x7f020013;
        public static final int listbackground=0x7f020014;
        public static final int logo=0x7f020015;
        public static final int main_about=0x7f020016;
        public static final int main_about_current=0x7f020017;
        public static final int main_category=0x7f020018;
        public static final int main_category_current=0x7f020019;
        public static final int main_china=0x7f02001a;
        public static final int main_china_current=0x7f02001b;
        public static final int main_collect=0x7f02001c;
        public static final int main_collect_current=0x7f02001d;
        public static final int main_headlines=0x7f02001e;
        public static final int main_headlines_current=0x7f02001f;
        public static final int main_more=0x7f020020;
        public static final int main_more_current=0x7f020021;
        public static final int main_news=0x7f020022;
        public static final int main_news_current=0x7f020023;
        public static final int main_photos=0x7f020024;
        public static final int main_photos_current=0x7f020025;
        public static final int main_rank=0x7f020026;
        public static final int main_rank_current=0x7f020027;
        public static final int main_settings=0x7f020028;
        public static final int main_settings_current=0x7f020029;
        public static final int main_videos=0x7f02002a;
        public static final int main_videos_current=0x7f02002b;
        public static final int morenewsbackground=0x7f02002c;
        public static final int morenewsbackgroundchosen=0x7f02002d;
        public static final int newsbackground=0x7f02002e;
        public static final int newsbackgroundchosen=0x7f02002f;
        public static final int newspicplus=0x7f020030;
        public static final int others_about=0x7f020031;
        public static final int others_category=0x7f020032;
        public static final int others_china=0x7f020033;
        public static final int others_collect=0x7f020034;
        public static final int others_favorites=0x7f020035;
        public static final int others_headlines=0x7f020036;
        public static final int others_help=0x7f020037;
        public static final int others_itemselector=0x7f020038;
        public static final int others_itemselector_noarrow=0x7f020039;
        public static final int others_news=0x7f02003a;
        public static final int others_photos=0x7f02003b;
        public static final int others_rank=0x7f02003c;
        public static final int others_settings=0x7f02003d;
        public static final int others_videos=0x7f02003e;
        public static final int othersbackgroundsingle=0x7f02003f;
        public static final int othersbackgroundsingle_noarrow=0x7f020040;
        public static final int othersbackgroundsinglechosen=0x7f020041;
        public static final int othersbackgroundsinglechosen_noarrow=0x7f020042;
        public static final int overflowbackground=0x7f020043;
        public static final int overflowleft=0x7f020044;
        public static final int overflowright=0x7f020045;
        public static final int photo_chosen=0x7f020046;
        public static final int photo_none=0x7f020047;
        public static final int photolist_item_selector=0x7f020048;
        public static final int photorefresh=0x7f020049;
        public static final int play=0x7f02004a;
        public static final int pulltorefresh_arrow=0x7f02004b;
        public static final int refresh=0x7f02004c;
        public static final int remove=0x7f02004d;
        public static final int scrollbar_bk=0x7f02004e;
        public static final int secbarbackground=0x7f02004f;
        public static final int setting=0x7f020050;
        public static final int settings_itemselector=0x7f020051;
        public static final int sharethis=0x7f020052;
        public static final int splash=0x7f020053;
        public static final int tab_bg=0x7f020054;
        public static final int textenlarge=0x7f020055;
        public static final int textreduce=0x7f020056;
        public static final int topbackground=0x7f020057;
        public static final int topbarbackground=0x7f020058;
        public static final int transparent=0x7f020059;
    }
    public static final class id {
        public static final int button_goback=0x7f060057;
        public static final int button_save=0x7f060058;
        public static final int checkedTextView=0x7f06000c;
        public static final int columnbar_news=0x7f060054;
        public static final int digest=0x7f060027;
        public static final int fling=0x7f060001;
        public static final int footerView_loader=0x7f060025;
        public static final int footerView_textview=0x7f060024;
        public static final int frameLayout=0x7f060029;
        public static final int frameLayout_pointer=0x7f060006;
        public static final int gallery_photo=0x7f06001c;
        public static final int gobackButton=0x7f06000e;
        public static final int gridView_collect=0x7f06004d;
        public static final int gridview_bottom=0x7f06006e;
        public static final int gridview_top=0x7f060068;
        public static final int horizontalScrollView=0x7f060007;
        public static final int icon=0x7f060092;
        public static final int imageButton_favorite=0x7f060017;
        public static final int imageButton_goback_about=0x7f060038;
        public static final int imageButton_goback_category=0x7f06003c;
        public static final int imageButton_goback_collect=0x7f060047;
        public static final int imageButton_goback_news=0x7f060051;
        public static final int imageButton_goback_others=0x7f06005e;
        public static final int imageButton_goback_photos=0x7f060064;
        public static final int imageButton_goback_rank=0x7f060072;
        public static final int imageButton_goback_settings=0x7f060086;
        public static final int imageButton_goback_tabsort=0x7f060090;
        public static final int imageButton_goback_videos=0x7f06008b;
        public static final int imageButton_leftarrow=0x7f060016;
        public static final int imageButton_photoinfo=0x7f060022;
        public static final int imageButton_refresh_category=0x7f06003d;
        public static final int imageButton_refresh_photos=0x7f060065;
        public static final int imageButton_refresh_rank=0x7f060073;
        public static final int imageButton_remove_collect=0x7f060048;
        public static final int imageButton_rightarrow=0x7f060015;
        public static final int imageButton_settings_news=0x7f060053;
        public static final int imageButton_settings_others=0x7f06005f;
        public static final int imageButton_sharethis=0x7f060013;
        public static final int imageButton_textenlarge=0x7f060019;
        public static final int imageButton_textreduce=0x7f060014;
        public static final int imageView=0x7f06002e;
        public static final int imageView_photobig=0x7f060023;
        public static final int imageView_splash=0x7f060035;
        public static final int imageView_tabsort=0x7f060093;
        public static final int img=0x7f060028;
        public static final int linearLayout_collect=0x7f060049;
        public static final int linearLayout_collect_topbar=0x7f06004a;
        public static final int linearLayout_favorite=0x7f06002d;
        public static final int linearLayout_mask=0x7f06001a;
        public static final int linearLayout_others=0x7f060060;
        public static final int linearLayout_othertabs=0x7f060061;
        public static final int linearLayout_rank=0x7f060075;
        public static final int linearLayout_settings=0x7f060087;
        public static final int listView_category=0x7f060040;
        public static final int listView_category_newslist=0x7f060043;
        public static final int listView_collect=0x7f06004e;
        public static final int listView_column=0x7f060059;
        public static final int listView_news=0x7f060055;
        public static final int listView_newslist=0x7f06002c;
        public static final int listView_rank=0x7f06007c;
        public static final int listView_rank_category=0x7f06007e;
        public static final int listView_rank_category_newslist=0x7f060082;
        public static final int listView_tabsort=0x7f060091;
        public static final int listView_videos=0x7f06008d;
        public static final int loadingbar_category=0x7f060044;
        public static final int loadingbar_detailphoto=0x7f060021;
        public static final int loadingbar_news=0x7f060056;
        public static final int loadingbar_photos=0x7f06006f;
        public static final int loadingbar_rank=0x7f060083;
        public static final int loadingbar_videos=0x7f06008e;
        public static final int none=0x7f060000;
        public static final int overflowleft=0x7f06000a;
        public static final int overflowright=0x7f06000b;
        public static final int p_1=0x7f06006a;
        public static final int p_2=0x7f06006b;
        public static final int p_3=0x7f06006c;
        public static final int p_4=0x7f06006d;
        public static final int p_category=0x7f060069;
        public static final int progressBar_detail=0x7f060012;
        public static final int progressBar_player=0x7f060096;
        public static final int pull_to_refresh_header=0x7f060030;
        public static final int pull_to_refresh_image=0x7f060032;
        public static final int pull_to_refresh_progress=0x7f060031;
        public static final int pull_to_refresh_text=0x7f060033;
        public static final int pull_to_refresh_updated_at=0x7f060034;
        public static final int relativeContainer=0x7f060008;
        public static final int relativeLayout=0x7f06002a;
        public static final int relativeLayout_about=0x7f060037;
        public static final int relativeLayout_category=0x7f06003b;
        public static final int relativeLayout_category_news=0x7f060041;
        public static final int relativeLayout_collect=0x7f060046;
        public static final int relativeLayout_detail_bottom=0x7f060011;
        public static final int relativeLayout_detail_info=0x7f06001b;
        public static final int relativeLayout_detail_main=0x7f06000f;
        public static final int relativeLayout_detail_top=0x7f06000d;
        public static final int relativeLayout_flipper=0x7f060067;
        public static final int relativeLayout_news_column=0x7f06005a;
        public static final int relativeLayout_news_title=0x7f060050;
        public static final int relativeLayout_others=0x7f06005d;
        public static final int relativeLayout_photoinfo=0x7f06001e;
        public static final int relativeLayout_photos=0x7f060063;
        public static final int relativeLayout_rank=0x7f060071;
        public static final int relativeLayout_rank_category=0x7f06007f;
        public static final int relativeLayout_settings=0x7f060085;
        public static final int relativeLayout_tabsort=0x7f06008f;
        public static final int relativeLayout_videos=0x7f06008a;
        public static final int scrollView_photoinfo=0x7f06001d;
        public static final int slide=0x7f060002;
        public static final int slideLeft=0x7f060004;
        public static final int slideRight=0x7f060003;
        public static final int slider=0x7f060009;
        public static final int tab_about=0x7f060036;
        public static final int tab_category=0x7f06003a;
        public static final int tab_collect=0x7f060045;
        public static final int tab_others=0x7f06005c;
        public static final int tab_photos=0x7f060062;
        public static final int tab_rank=0x7f060070;
        public static final int tab_settings=0x7f060084;
        public static final int tab_videos=0x7f060089;
        public static final int textView=0x7f06002f;
        public static final int textView_category=0x7f060005;
        public static final int textView_category_column=0x7f060042;
        public static final int textView_categoryrank=0x7f060079;
        public static final int textView_clearcache=0x7f060088;
        public static final int textView_collect_news=0x7f06004b;
        public static final int textView_collect_photo=0x7f06004c;
        public static final int textView_column=0x7f06002b;
        public static final int textView_favrank=0x7f06007a;
        public static final int textView_news_column=0x7f06005b;
        public static final int textView_newsrank=0x7f060076;
        public static final int textView_pagination=0x7f060018;
        public static final int textView_photoabstract=0x7f060020;
        public static final int textView_photorank=0x7f060077;
        public static final int textView_phototitle=0x7f06001f;
        public static final int textView_rank_category_column=0x7f060080;
        public static final int textView_rank_category_update=0x7f060081;
        public static final int textView_sharerank=0x7f06007b;
        public static final int textView_tabsort=0x7f060094;
        public static final int textView_updatetime_category=0x7f06003e;
        public static final int textView_updatetime_news=0x7f060052;
        public static final int textView_updatetime_photos=0x7f060066;
        public static final int textView_updatetime_videos=0x7f06008c;
        public static final int textView_videorank=0x7f060078;
        public static final int title=0x7f060026;
        public static final int videoView=0x7f060095;
        public static final int viewFlipper_rank=0x7f060074;
        public static final int viewSwitcher_category=0x7f06003f;
        public static final int viewSwitcher_news=0x7f06004f;
        public static final int viewSwitcher_rank_category=0x7f06007d;
        public static final int webView=0x7f060010;
        public static final int webView_about=0x7f060039;
    }
    public static final class integer {
        public static final int COLUMNLIST_ITEM_HEIGHT=0x7f0a0007;
        public static final int COLUMN_SPACING=0x7f0a0005;
        public static final int COLUMN_VERTICAL_SPACING=0x7f0a0006;
        public static final int NETWORK_MAX_RETRYCOUNT=0x7f0a0001;
        public static final int NEWSPAGE_THUMBNAIL_SIZE=0x7f0a0002;
        public static final int PHOTOPAGE_THUMBNAIL_SIZE=0x7f0a0003;
        public static final int PULL_TO_REFRESH_START_PADDING=0x7f0a0008;
        public static final int PULL_TO_REFRESH_STOP_PADDING=0x7f0a0009;
        public static final int TAB_ICON_HEIGHT=0x7f0a0004;
        public static final int UPDATE_INTERVAL=0x7f0a0000;
    }
    public static final class layout {
        public static final int categorylist_item=0x7f030000;
        public static final int columnbar=0x7f030001;
        public static final int columnlist_item=0x7f030002;
        public static final int detail_news=0x7f030003;
        public static final int detail_photo=0x7f030004;
        public static final int klk=0x7f030005;
        public static final int list_footer=0x7f030006;
        public static final int list_item_text=0x7f030007;
        public static final int list_item_withimage=0x7f030008;
        public static final int loadingbar=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int newslist_singlecolumn=0x7f03000b;
        public static final int others_about=0x7f03000c;
        public static final int others_favorite=0x7f03000d;
        public static final int others_help=0x7f03000e;
        public static final int others_rank=0x7f03000f;
        public static final int others_settings=0x7f030010;
        public static final int otherstab_list_item=0x7f030011;
        public static final int pull_to_refresh_header=0x7f030012;
        public static final int splashscreen=0x7f030013;
        public static final int tab_about=0x7f030014;
        public static final int tab_categories=0x7f030015;
        public static final int tab_collect=0x7f030016;
        public static final int tab_news_mc=0x7f030017;
        public static final int tab_news_sc=0x7f030018;
        public static final int tab_others=0x7f030019;
        public static final int tab_photos=0x7f03001a;
        public static final int tab_rank=0x7f03001b;
        public static final int tab_settings=0x7f03001c;
        public static final int tab_videos=0x7f03001d;
        public static final int tabsort=0x7f03001e;
        public static final int tabsort_list_item=0x7f03001f;
        public static final int videolist_item_withimage=0x7f030020;
        public static final int videoplayer=0x7f030021;
    }
    public static final class raw {
        public static final int builder=0x7f050000;
    }
    public static final class string {
        public static final int COLUMN_NAME=0x7f08003e;
        public static final int DEFAULT_COLUMN_NAME=0x7f08003d;
        public static final int DETAILPAGE_NEWS_FUNCIMG_SRC=0x7f080043;
        public static final int DETAILPAGE_VIDEO_FUNCIMG_SRC=0x7f080044;
        public static final int HTML_BLANK=0x7f080042;
        public static final int HTML_SHOWABOUT=0x7f080040;
        public static final int HTML_SHOWNEWS=0x7f080041;
        public static final int LOCALE=0x7f08003f;
        public static final int SIMPLEDATEFORMAT=0x7f080045;
        public static final int app_name=0x7f080000;
        public static final int author=0x7f080026;
        public static final int cancel=0x7f080003;
        public static final int clearcache_ask=0x7f080008;
        public static final int clearcache_fail=0x7f080033;
        public static final int clearcache_success=0x7f080032;
        public static final int clearfav_news_ask=0x7f080034;
        public static final int clearfav_photos_ask=0x7f080035;
        public static final int clearfav_success=0x7f080036;
        public static final int collect_news=0x7f080027;
        public static final int collect_photo=0x7f080028;
        public static final int confirm=0x7f080004;
        public static final int error_init=0x7f08003b;
        public static final int error_network=0x7f08000f;
        public static final int error_normal=0x7f08003c;
        public static final int error_video=0x7f080019;
        public static final int list_footer_text=0x7f080001;
        public static final int msg_favorite_added=0x7f080024;
        public static final int msg_favorite_removed=0x7f080025;
        public static final int msg_saveok=0x7f080031;
        public static final int others_about=0x7f080010;
        public static final int others_favorite=0x7f080011;
        public static final int others_help=0x7f080014;
        public static final int others_rank=0x7f080013;
        public static final int others_settings=0x7f080012;
        public static final int photo_1=0x7f080015;
        public static final int photo_2=0x7f080016;
        public static final int photo_3=0x7f080017;
        public static final int photo_4=0x7f080018;
        public static final int pull_to_refresh_pull_label=0x7f080037;
        public static final int pull_to_refresh_refreshing_label=0x7f080039;
        public static final int pull_to_refresh_release_label=0x7f080038;
        public static final int pull_to_refresh_tap_label=0x7f08003a;
        public static final int quit_ask=0x7f080002;
        public static final int rank_category=0x7f08000c;
        public static final int rank_mostfavored=0x7f08000d;
        public static final int rank_mostshared=0x7f08000e;
        public static final int rank_news=0x7f080009;
        public static final int rank_photos=0x7f08000a;
        public static final int rank_videos=0x7f08000b;
        public static final int settings_clearcache=0x7f080007;
        public static final int sharethis_email_subject=0x7f080005;
        public static final int sharethis_text=0x7f080006;
        public static final int str_count=0x7f080030;
        public static final int str_loading=0x7f08002c;
        public static final int str_news=0x7f080029;
        public static final int str_reachtheend=0x7f08002b;
        public static final int str_record=0x7f08002f;
        public static final int str_return=0x7f08002a;
        public static final int str_save=0x7f08002d;
        public static final int str_updated=0x7f08002e;
        public static final int tab_about=0x7f080023;
        public static final int tab_collect=0x7f080020;
        public static final int tab_news_china=0x7f08001b;
        public static final int tab_news_intl=0x7f08001c;
        public static final int tab_news_sc=0x7f08001a;
        public static final int tab_others=0x7f08001f;
        public static final int tab_photos=0x7f08001d;
        public static final int tab_rank=0x7f080022;
        public static final int tab_settings=0x7f080021;
        public static final int tab_videos=0x7f08001e;
    }
    public static final class style {
        public static final int button_small=0x7f090000;
        public static final int collect_title_style=0x7f090006;
        public static final int columnbar_text_style=0x7f090007;
        public static final int detailphoto_info_abstract_style=0x7f09000b;
        public static final int detailphoto_info_title_style=0x7f09000a;
        public static final int list_desc_style=0x7f090002;
        public static final int list_title_style=0x7f090001;
        public static final int main_title_style=0x7f090004;
        public static final int news_sc_column_name_style=0x7f090003;
        public static final int pull_to_refresh_text_style=0x7f09000c;
        public static final int settings_list=0x7f090005;
        public static final int tab_photo_column_text=0x7f09000d;
        public static final int tab_text_style=0x7f090008;
        public static final int update_text_style=0x7f090009;
    }
    public static final class styleable {
        /** Attributes that can be used with a DraggableListView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #DraggableListView_dragndrop_background org.drarivel.xnews_es:dragndrop_background}</code></td><td></td></tr>
           <tr><td><code>{@link #DraggableListView_expanded_height org.drarivel.xnews_es:expanded_height}</code></td><td></td></tr>
           <tr><td><code>{@link #DraggableListView_grabber org.drarivel.xnews_es:grabber}</code></td><td></td></tr>
           <tr><td><code>{@link #DraggableListView_normal_height org.drarivel.xnews_es:normal_height}</code></td><td></td></tr>
           <tr><td><code>{@link #DraggableListView_remove_mode org.drarivel.xnews_es:remove_mode}</code></td><td></td></tr>
           </table>
           @see #DraggableListView_dragndrop_background
           @see #DraggableListView_expanded_height
           @see #DraggableListView_grabber
           @see #DraggableListView_normal_height
           @see #DraggableListView_remove_mode
         */
        public static final int[] DraggableListView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link org.drarivel.xnews_es.R.attr#dragndrop_background}
          attribute's value can be found in the {@link #DraggableListView} array.
          @attr name org.drarivel.xnews_es:dragndrop_background
        */
        public static final int DraggableListView_dragndrop_background = 3;
        /**
          <p>This symbol is the offset where the {@link org.drarivel.xnews_es.R.attr#expanded_height}
          attribute's value can be found in the {@link #DraggableListView} array.
          @attr name org.drarivel.xnews_es:expanded_height
        */
        public static final int DraggableListView_expanded_height = 1;
        /**
          <p>This symbol is the offset where the {@link org.drarivel.xnews_es.R.attr#grabber}
          attribute's value can be found in the {@link #DraggableListView} array.
          @attr name org.drarivel.xnews_es:grabber
        */
        public static final int DraggableListView_grabber = 2;
        /**
          <p>This symbol is the offset where the {@link org.drarivel.xnews_es.R.attr#normal_height}
          attribute's value can be found in the {@link #DraggableListView} array.
          @attr name org.drarivel.xnews_es:normal_height
        */
        public static final int DraggableListView_normal_height = 0;
        /**
          <p>This symbol is the offset where the {@link org.drarivel.xnews_es.R.attr#remove_mode}
          attribute's value can be found in the {@link #DraggableListView} array.
          @attr name org.drarivel.xnews_es:remove_mode
        */
        public static final int DraggableListView_remove_mode = 4;
    };
}
