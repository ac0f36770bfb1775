package assistant.core;

public final class R {
	public static final class drawable{
		public static final int ic_launcher = 0x7f050079;
	}

	public static final class raw{
		public static final int gimbal_cmd_table = 0x7f090000;
	}

	public static final class string{
		public static final int app_name = 0x7f0a016d;
	}

	public static final class style{
		public static final int AppBaseTheme = 0x7f0b0001;
		public static final int AppTheme = 0x7f0b0002;
	}
}
