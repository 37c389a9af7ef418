package com.ralnevio.xinyijintian.data.home;

public class AppShortcutEntity {

	/**
	 * Where a message or shortcut leads, as JSON; type "11" is a winning message.
	 */
	public static class Mapping {
		private String type;

		public String getType() {
			return type;
		}
	}
}
