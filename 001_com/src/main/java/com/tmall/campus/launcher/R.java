package com.tmall.campus.launcher;

public final class R {
	public static final class string {
		public static int clean_up = 2131886839;
		public static int insufficient_storage = 2131887465;

		private string() {
		}
	}
}
