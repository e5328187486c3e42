/*
 * Maps a position in the language list to a Locale and applies it to the context's resources. The
 * eleven names in getLanguageArray match cases 0 to 10 of changeLanguage by index, so the two must
 * be changed together; any other position falls back to Locale.getDefault().
 */
package mobi.evmeria.lovetracker.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageUtils {
	public static String[] getLanguageArray(){
		String[] language = {"English", "عربي", "Deutsch", "Español", "Français", "日本語", "한국어","português", "Русский", "简体中文", "繁体中文"};
		return language;
	}
	
	public static Locale changeLanguage(Context context, int position) {
		Locale locale = null;
		switch (position) {
		case 0:
			locale = Locale.ENGLISH;
			break;
		case 1:
			locale = new Locale("ar");
			break;
		case 2:
			locale = Locale.GERMANY;
			break;
		case 3:
			locale = new Locale("es");
			break;
		case 4:
			locale = Locale.FRENCH;
			break;
		case 5:
			locale = Locale.JAPAN;
			break;
		case 6:
			locale = Locale.KOREA;
			break;
		case 7:
			locale = new Locale("pt");
			break;
		case 8:
			locale = new Locale("ru");
			break;
		case 9:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 10:
			locale = Locale.TAIWAN;
			break;
		default:
			locale = Locale.getDefault();
		}
		Configuration config = context.getResources().getConfiguration();
		config.locale = locale;
		// Changes the shared Configuration of these resources in place and applies it again, then
		// returns the chosen locale.
		context.getResources().updateConfiguration(config, null);
		return locale;
	}
}
