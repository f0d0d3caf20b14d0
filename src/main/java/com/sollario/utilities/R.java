package com.sollario.utilities;

/**
 * Utility class for Resources hierarchy
 */
public final class R
{
	private R()
	{
	}

	/**
	 * Class for string resources hierarchy
	 */
	public final static class string
	{
		/**
		 * Resource id for 'intentChooser_sendReportUsing' constant
		 */
		public static int intentChooser_sendReportUsing = 2131952801;

		/**
		 * Resource id for 'intentChooser_shareVia' constant
		 */
		public static int intentChooser_shareVia = 2131952802;

		/**
		 * Resource id for 'intentChooser_urls' constant
		 */
		public static int intentChooser_urls = 2131952803;

		/**
		 * Resource id for 'urls_googlePlayPackage' constant
		 */
		public static int urls_googlePlayPackage = 2131954027;

		private string()
		{
		}

	}
}
