package com.android.dahua.playmanager;

public final class R {
	private R() {
	}

	public static final class drawable {
		public static final int ic_launcher = 2131165341;

		public static final int win_component_icon = 2131165532;

		private drawable() {
		}
	}

	public static final class style {

		public static final int AppBaseTheme = 2131689477;

		public static final int AppTheme = 2131689479;
		private style() {
		}
	}
	public static final class string {
		public static final int app_name = 2131624067;
		public static final int hello = 2131624214;
		
		private string() {
		}
	}
	public static final class raw {
		public static final int capture = 2131558400;
		private raw() {
		}
	}
	public static final class layout {
		public static final int main = 2131361834;
		private layout() {
		}
	}
}
