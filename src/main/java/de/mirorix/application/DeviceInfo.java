/*
 * Collects app, device, OS and locale details once in the constructor and formats them as a user
 * agent string or a readable description. The package and version come from the package manager,
 * with placeholder values if lookup fails. The OS name gets a codename from a fixed table, or from
 * reflection over the SDK version constants for levels not in the table.
 */
package de.mirorix.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zendelix.eggental.R;

import de.mirorix.helpers.DateUtils2;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Locale;

public class DeviceInfo {

	private Context context;
	private String packageName;
	private String appName;
	private String model;
	private String device;
	private String versionName;
	private int versionCode;
	private String osVersion;
	private String language;
	private String locale;
	private String buildDate;


	public DeviceInfo(final Context context) {
		this.context = context;
		// Spaces are replaced so the app name forms one token in the user agent.
		this.appName = context.getString(R.string.app_name).replace(" ", "_");

		try {
			ComponentName comp = new ComponentName(context, DeviceInfo.class);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			this.packageName = pinfo.packageName;
			this.versionName = pinfo.versionName;
			this.versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			this.packageName = "unknown package";
			this.versionName = "unknown version";
			this.versionCode = 0;
			e.printStackTrace();
		}

		this.device = Build.DEVICE;
		if (this.device == null) {
			this.device = "unknown device";
		}

		this.model = Build.MODEL;
		if (this.model == null) {
			this.model = "unknown model";
		}

		this.osVersion = "Android " + Build.VERSION.RELEASE;
		String codename = null;
		// Known levels map to a marketing name. Levels not listed, such as newer ones, go through
		// the reflection lookup below.
		switch (Build.VERSION.SDK_INT) {
			case Build.VERSION_CODES.JELLY_BEAN:
				codename = "Jelly Bean";
				break;
			case Build.VERSION_CODES.JELLY_BEAN_MR1:
				codename = "Jelly Bean";
				break;
			case Build.VERSION_CODES.JELLY_BEAN_MR2:
				codename = "Jelly Bean";
				break;
			case Build.VERSION_CODES.KITKAT:
				codename = "KitKat";
				break;
			case Build.VERSION_CODES.KITKAT_WATCH:
				codename = "Wear";
				break;
			case Build.VERSION_CODES.LOLLIPOP:
				codename = "Lollipop";
				break;
			case Build.VERSION_CODES.LOLLIPOP_MR1:
				codename = "Lollipop";
				break;
			case Build.VERSION_CODES.M:
				codename = "Marshmallow";
				break;
			case Build.VERSION_CODES.N:
				codename = "Nougat";
				break;
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
				codename = "Ice Cream Sandwich";
				break;
			default:
				// look up the constant name of the running SDK level
				codename = "";
				// Scans every public constant of VERSION_CODES and keeps the name whose value
				// equals the running level. If several match, the last one wins; if none match,
				// the codename stays "".
				final Field[] allFields = Build.VERSION_CODES.class.getFields();
				for (final Field field : allFields) {
					final String name = field.getName();
					int value = -1;
					try {
						// The fields are static, so the object passed in is ignored. A failed read
						// leaves value at -1, which never matches.
						value = field.getInt(new Object());
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					if (value == Build.VERSION.SDK_INT) {
						codename = name;
					}
				}
		}
		if (codename != null) {
			this.osVersion = osVersion.concat(" ".concat(codename));
		}
		this.language = context.getResources().getConfiguration().locale.getDisplayLanguage();
		this.locale = context.getResources().getConfiguration().locale.toString();
		this.buildDate = getBuildDate();
	}

	public String getUserAgent() {
		String ua = appName + "/" + versionName + " (zendelix; " + device + "-" + model + "; " + osVersion + "; "
				+ locale + ")";
		// Only lowercase ä, ü and ö are spelled out as ae, ue and oe, so the header stays ASCII
		// for those letters.
		return ua.replace("\u00e4", "ae").replace("\u00fc", "ue").replace("\u00f6", "oe");
	}

	public String getDeviceDescription() {
		StringBuilder str = new StringBuilder();
		// Formats with the German locale, so numbers such as the version code and SDK level are
		// written the same way on every device.
		str.append(String.format(Locale.GERMANY, "%s:\n%s\n%s\n", context.getString(R.string.App), appName, packageName));
		str.append(String.format(Locale.GERMANY, "version %s (%d)", versionName, versionCode));
		if(buildDate != null) {
			str.append(String.format(Locale.GERMANY, "\nbuild %s", buildDate));
		}
		str.append(String.format(Locale.GERMANY, "\n\n%s:\n%s (%s)", context.getString(R.string.Geraet), model, device));
		str.append(String.format(Locale.GERMANY, "\n\n%s:\n%s \nsdk %d, release %s", context.getString(R.string.Betriebssystem), osVersion,
				android.os.Build.VERSION.SDK_INT, android.os.Build.VERSION.RELEASE));
		str.append(String.format(Locale.GERMANY, "\n\n%s:\n%s (%s)", context.getString(R.string.Sprache), language, locale));
		return str.toString();
	}

	private String getBuildDate() {
		// Formats a fixed timestamp written into the code, so the result never changes at runtime.
		return DateUtils2.formatDateTime(new Date(1632465599775L).getTime());
	}
}
