package eu.garmefen.util;

import eu.garmefen.app.R;

/**
 * Mutable static settings read app-wide. A change affects only code that reads the values
 * afterwards. appId starts empty.
 */
public class ConfigAuto {
	
	//The theme id for the splash screen
	public static int currentThemeSplash = R.style.AppTheme_Light_Splash_Customized;
	//The theme id for the app
	public static int currentTheme = R.style.AppTheme_Light_Customized;
	//The theme id for the alertdialogs
	public static int currentAlertDialogStyle = R.style.AlertDialogStyle;
	//Id of the app
	public static String appId = "";
}
