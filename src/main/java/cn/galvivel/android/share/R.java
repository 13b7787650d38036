package cn.galvivel.android.share;

public final class R {
	private R() {
	}
	public static final class anim {
		public static final int umeng_socialize_fade_in = 0x7f01003f;
		public static final int umeng_socialize_fade_out = 0x7f010040;
		public static final int umeng_socialize_shareboard_animation_in = 0x7f010041;
		public static final int umeng_socialize_shareboard_animation_out = 0x7f010042;
		public static final int umeng_socialize_slide_in_from_bottom = 0x7f010043;
		public static final int umeng_socialize_slide_out_from_bottom = 0x7f010044;
	}
	public static final class color {
		public static final int umeng_socialize_color_group = 0x7f0601e1;
		public static final int umeng_socialize_comments_bg = 0x7f0601e2;
		public static final int umeng_socialize_divider = 0x7f0601e3;
		public static final int umeng_socialize_edit_bg = 0x7f0601e4;
		public static final int umeng_socialize_grid_divider_line = 0x7f0601e5;
		public static final int umeng_socialize_list_item_bgcolor = 0x7f0601e6;
		public static final int umeng_socialize_list_item_textcolor = 0x7f0601e7;
		public static final int umeng_socialize_shareactivity = 0x7f0601e8;
		public static final int umeng_socialize_shareactivitydefault = 0x7f0601e9;
		public static final int umeng_socialize_text_friends_list = 0x7f0601ea;
		public static final int umeng_socialize_text_share_content = 0x7f0601eb;
		public static final int umeng_socialize_text_time = 0x7f0601ec;
		public static final int umeng_socialize_text_title = 0x7f0601ed;
		public static final int umeng_socialize_text_ucenter = 0x7f0601ee;
		public static final int umeng_socialize_ucenter_bg = 0x7f0601ef;
		public static final int umeng_socialize_web_bg = 0x7f0601f0;
	}
	public static final class dimen {
		public static final int alphabet_size = 0x7f070051;
		public static final int umeng_socialize_pad_window_height = 0x7f07033e;
		public static final int umeng_socialize_pad_window_width = 0x7f07033f;
	}
	public static final class drawable {
		public static final int umeng_socialize_back_icon = 0x7f0801dd;
		public static final int umeng_socialize_btn_bg = 0x7f0801de;
		public static final int umeng_socialize_copy = 0x7f0801df;
		public static final int umeng_socialize_copyurl = 0x7f0801e0;
		public static final int umeng_socialize_delete = 0x7f0801e1;
		public static final int umeng_socialize_edit_bg = 0x7f0801e2;
		public static final int umeng_socialize_fav = 0x7f0801e3;
		public static final int umeng_socialize_menu_default = 0x7f0801e4;
		public static final int umeng_socialize_more = 0x7f0801e5;
		public static final int umeng_socialize_qq = 0x7f0801e6;
		public static final int umeng_socialize_qzone = 0x7f0801e7;
		public static final int umeng_socialize_share_music = 0x7f0801e8;
		public static final int umeng_socialize_share_video = 0x7f0801e9;
		public static final int umeng_socialize_share_web = 0x7f0801ea;
		public static final int umeng_socialize_sina = 0x7f0801eb;
		public static final int umeng_socialize_wechat = 0x7f0801ec;
		public static final int umeng_socialize_wxcircle = 0x7f0801ed;
	}
	public static final class id {
		public static final int progress_bar_parent = 0x7f090271;
		public static final int root = 0x7f0902bb;
		public static final int socialize_image_view = 0x7f0902f5;
		public static final int socialize_text_view = 0x7f0902f6;
		public static final int umeng_back = 0x7f090477;
		public static final int umeng_del = 0x7f090478;
		public static final int umeng_image_edge = 0x7f090479;
		public static final int umeng_share_btn = 0x7f09047a;
		public static final int umeng_share_icon = 0x7f09047b;
		public static final int umeng_socialize_follow = 0x7f09047c;
		public static final int umeng_socialize_follow_check = 0x7f09047d;
		public static final int umeng_socialize_share_bottom_area = 0x7f09047e;
		public static final int umeng_socialize_share_edittext = 0x7f09047f;
		public static final int umeng_socialize_share_titlebar = 0x7f090480;
		public static final int umeng_socialize_share_word_num = 0x7f090481;
		public static final int umeng_socialize_titlebar = 0x7f090482;
		public static final int umeng_title = 0x7f090483;
		public static final int umeng_web_title = 0x7f090484;
		public static final int webView = 0x7f0904af;
	}
	public static final class layout {
		public static final int socialize_share_menu_item = 0x7f0c013b;
		public static final int umeng_socialize_oauth_dialog = 0x7f0c014b;
		public static final int umeng_socialize_share = 0x7f0c014c;
	}
	public static final class string {
		public static final int app_name = 0x7f11003e;
		public static final int umeng_example_home_btn_plus = 0x7f1102e5;
		public static final int umeng_socialize_cancel_btn_str = 0x7f1102e6;
		public static final int umeng_socialize_content_hint = 0x7f1102e7;
		public static final int umeng_socialize_female = 0x7f1102e8;
		public static final int umeng_socialize_mail = 0x7f1102e9;
		public static final int umeng_socialize_male = 0x7f1102ea;
		public static final int umeng_socialize_send_btn_str = 0x7f1102eb;
		public static final int umeng_socialize_share = 0x7f1102ec;
		public static final int umeng_socialize_sharetodouban = 0x7f1102ed;
		public static final int umeng_socialize_sharetolinkin = 0x7f1102ee;
		public static final int umeng_socialize_sharetorenren = 0x7f1102ef;
		public static final int umeng_socialize_sharetosina = 0x7f1102f0;
		public static final int umeng_socialize_sharetotencent = 0x7f1102f1;
		public static final int umeng_socialize_sharetotwitter = 0x7f1102f2;
		public static final int umeng_socialize_sina = 0x7f1102f3;
		public static final int umeng_socialize_sms = 0x7f1102f4;
		public static final int umeng_socialize_text_add_custom_platform = 0x7f1102f5;
		public static final int umeng_socialize_text_alipay_key = 0x7f1102f6;
		public static final int umeng_socialize_text_dingding_key = 0x7f1102f7;
		public static final int umeng_socialize_text_douban_key = 0x7f1102f8;
		public static final int umeng_socialize_text_dropbox_key = 0x7f1102f9;
		public static final int umeng_socialize_text_evernote_key = 0x7f1102fa;
		public static final int umeng_socialize_text_facebook_key = 0x7f1102fb;
		public static final int umeng_socialize_text_facebookmessager_key = 0x7f1102fc;
		public static final int umeng_socialize_text_flickr_key = 0x7f1102fd;
		public static final int umeng_socialize_text_foursquare_key = 0x7f1102fe;
		public static final int umeng_socialize_text_googleplus_key = 0x7f1102ff;
		public static final int umeng_socialize_text_instagram_key = 0x7f110300;
		public static final int umeng_socialize_text_kakao_key = 0x7f110301;
		public static final int umeng_socialize_text_laiwangdynamic_key = 0x7f110302;
		public static final int umeng_socialize_text_line_key = 0x7f110303;
		public static final int umeng_socialize_text_linkedin_key = 0x7f110304;
		public static final int umeng_socialize_text_more_key = 0x7f110305;
		public static final int umeng_socialize_text_pinterest_key = 0x7f110306;
		public static final int umeng_socialize_text_pocket_key = 0x7f110307;
		public static final int umeng_socialize_text_qq_key = 0x7f110308;
		public static final int umeng_socialize_text_qq_zone_key = 0x7f110309;
		public static final int umeng_socialize_text_renren_key = 0x7f11030a;
		public static final int umeng_socialize_text_sina_key = 0x7f11030b;
		public static final int umeng_socialize_text_tencent_key = 0x7f11030c;
		public static final int umeng_socialize_text_tumblr_key = 0x7f11030d;
		public static final int umeng_socialize_text_twitter_key = 0x7f11030e;
		public static final int umeng_socialize_text_vkontakte_key = 0x7f11030f;
		public static final int umeng_socialize_text_waitting_share = 0x7f110310;
		public static final int umeng_socialize_text_weixin_circle_key = 0x7f110311;
		public static final int umeng_socialize_text_weixin_fav_key = 0x7f110312;
		public static final int umeng_socialize_text_weixin_key = 0x7f110313;
		public static final int umeng_socialize_text_wenxin_fav = 0x7f110314;
		public static final int umeng_socialize_text_whatsapp_key = 0x7f110315;
		public static final int umeng_socialize_text_ydnote_key = 0x7f110316;
		public static final int umeng_socialize_text_yixin_key = 0x7f110317;
		public static final int umeng_socialize_text_yixincircle_key = 0x7f110318;
	}
	public static final class style {
		public static final int Theme_UMDefault = 0x7f1201c1;
		public static final int umeng_socialize_popup_dialog = 0x7f12026e;
	}
}
