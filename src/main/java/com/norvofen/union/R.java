package com.norvofen.union;

public final class R {
	public static final class id {
		public static final int login = 0x7f070079;
		public static final int setCommon = 0x7f07007a;

		public static final int switchAccount = 0x7f07007b;
		public static final int quit = 0x7f07007c;
		public static final int logout = 0x7f07007d;
		public static final int showToolbar = 0x7f07007e;
		public static final int hideToolbar = 0x7f07007f;
		public static final int pay = 0x7f070080;
		public static final int extension = 0x7f070081;
		public static final int getConfig = 0x7f070082;
	}

	public static final class layout {
		public static final int norvofen_activity_main = 0x7f03000b;
	}

	public static final class drawable {
        public static final int norvofen_demo_logo = 0x7f020046;
	}
}
