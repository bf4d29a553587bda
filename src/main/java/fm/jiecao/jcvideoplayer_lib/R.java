package fm.jiecao.jcvideoplayer_lib;

public final class R {
	public static final class string {
		public static final int no_url = 0x7f090015;
		public static final int tips_not_wifi = 0x7f090016;
		public static final int tips_not_wifi_cancel = 0x7f090017;
		public static final int tips_not_wifi_confirm = 0x7f090018;
	}

	public static final class layout {
		public static final int jc_layout_base = 0x7f04004e;
		public static final int jc_layout_standard = 0x7f04004f;
		public static final int jc_progress_dialog = 0x7f040050;
		public static final int jc_volume_dialog = 0x7f040051;
	}

	public static final class id {
		public static final int back = 0x7f1001a6;
		public static final int bottom_progressbar = 0x7f1001a5;
		public static final int cover = 0x7f1001a3;
		public static final int current = 0x7f10019e;
		public static final int duration_image_tip = 0x7f1001a7;
		public static final int duration_progressbar = 0x7f1001aa;
		public static final int fullscreen = 0x7f100074;
		public static final int layout_bottom = 0x7f10019d;
		public static final int layout_top = 0x7f1001a1;
		public static final int loading = 0x7f1001a2;
		public static final int progress = 0x7f10019f;
		public static final int start = 0x7f100064;
		public static final int surface_container = 0x7f10019c;
		public static final int thumb = 0x7f1001a4;
		public static final int title = 0x7f1000a7;
		public static final int total = 0x7f1001a0;
		public static final int tv_current = 0x7f1001a8;
		public static final int tv_duration = 0x7f1001a9;
		public static final int volume_progressbar = 0x7f1001ab;
	}

	public static final class drawable {
		public static final int jc_back = 0x7f02008b;
		public static final int jc_backward_icon = 0x7f02008c;
		public static final int jc_click_error_selector = 0x7f02008d;
		public static final int jc_click_pause_selector = 0x7f02008e;
		public static final int jc_click_play_selector = 0x7f02008f;
		public static final int jc_dialog_progress = 0x7f020090;
		public static final int jc_dialog_progress_bg = 0x7f020091;
		public static final int jc_enlarge = 0x7f020092;
		public static final int jc_error_normal = 0x7f020093;
		public static final int jc_error_pressed = 0x7f020094;
		public static final int jc_forward_icon = 0x7f020095;
		public static final int jc_loading = 0x7f020096;
		public static final int jc_loading_bg = 0x7f020097;
		public static final int jc_pause_normal = 0x7f020098;
		public static final int jc_pause_pressed = 0x7f020099;
		public static final int jc_play_normal = 0x7f02009a;
		public static final int jc_play_pressed = 0x7f02009b;
		public static final int jc_progress = 0x7f02009c;
		public static final int jc_seek_progress = 0x7f02009d;
		public static final int jc_seek_thumb = 0x7f02009e;
		public static final int jc_seek_thumb_normal = 0x7f02009f;
		public static final int jc_seek_thumb_pressed = 0x7f0200a0;
		public static final int jc_shrink = 0x7f0200a1;
		public static final int jc_title_bg = 0x7f0200a2;
		public static final int jc_volume_icon = 0x7f0200a3;
		public static final int jc_volume_progress_bg = 0x7f0200a4;
	}

	public static final class dimen {
		public static final int jc_progress_dialog_margin_top = 0x7f0a0087;
		public static final int jc_volume_dialog_margin_left = 0x7f0a0088;
	}

	public static final class style {
		public static final int jc_popup_toast_anim = 0x7f0b0192;
		public static final int jc_style_dialog_progress = 0x7f0b0193;
		public static final int jc_vertical_progressBar = 0x7f0b0194;
	}
}
