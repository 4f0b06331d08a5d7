package com.ads.banner;

	/**
	 * Listener to be triggered when the EULA is about to be shown and when the
	 * user responds to it.
	 * 
	 *
	 */
	public interface EulaListener
	{
		/**
		 * Triggered right before EULA is about to be shown.
		 */
		public void showingEula();
		
		/**
		 * Give the user's opt-in or opt-out status
		 * @param yesNo true if the user wants to continue using the app.
		 */
		public void optinResult(boolean yesNo);
	}
