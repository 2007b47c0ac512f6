package org.priratra.wizardroid;

public final class R {
	public static final class id {
		public static final int horizontal_line = 2131230812;
		public static final int step_container = 2131230925;
		public static final int wizard_button_bar = 2131230952;
		public static final int wizard_next_button = 2131230953;
		public static final int wizard_previous_button = 2131230954;
	}
	public static final class layout {
		public static final int wizard = 2131361888;
	}
	public static final class string {
		public static final int action_finish = 2131623979;
		public static final int action_next = 2131623983;
		public static final int action_previous = 2131623984;
	}
}
