package com.teltario.powerext;

public final class R {
	public static final class attr {
	}

	public static final class string {
		public static final int charging_policy_CMD = 2130837505;
		public static final int charging_policy_settings = 2130837504;
	}
}
