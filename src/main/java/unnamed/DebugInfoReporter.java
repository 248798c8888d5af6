/*
 * Builds a multi-section plain-text debug report about the host app and device, then writes it as
 * one log call. report walks one shared StringBuilder through a fixed sequence: a banner, four
 * headed sections filled from the stored config JSON and the manifest meta-data, a closing banner,
 * and a device section filled through getValue. Because every helper appends to the same builder,
 * the order of calls in report and addSectionDetails is exactly the order of lines in the output.
 * Config and device lookups that fail or come back empty still produce lines, except where a
 * section skips them explicitly.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.cache.StringFog;

import org.json.JSONObject;

public class DebugInfoReporter {

	/**
	 * Tag passed to Logger.log for the finished report, shared by all callers as a static
	 * constant.
	 */
	public static final String logTag = StringFog.decrypt("");

	/**
	 * Starts a section: a newline, then each value followed by one space, then CRLF, so ("A", "b")
	 * appends "\nA b \r\n". A null builder makes it a no-op, as in addItem and
	 * maybeAddSectionFooter.
	 */
	private static void maybeAddSectionHeader(StringBuilder stringBuilder, Object... values) {
		if (stringBuilder == null) return;
		final String splitter = " ";

		stringBuilder.append("\n");
		for (Object value : values) {
			stringBuilder.append(value).append(splitter);
		}
		stringBuilder.append("\r\n");
	}

	/**
	 * Appends one tab-indented line of space-separated values ending in CRLF; a null value is
	 * written as the text "null" by StringBuilder.append(Object).
	 */
	private static void addItem(StringBuilder stringBuilder, Object... values) {
		if (stringBuilder == null) return;
		final String splitter = " ";

		stringBuilder.append("\t");
		for (Object value : values) {
			stringBuilder.append(value).append(splitter);
		}
		stringBuilder.append("\r\n");
	}

	// Looks up a system info value by key; unknown keys give the fallback string.
	private static String getValue(String key) {
		// Returned only when no key below matches, so callers cannot tell an unknown key from a
		// provider that failed in its own branch.
		String nullable = StringFog.decrypt("");
		// Keys are checked in order and the first match returns, so a key must not match an
		// earlier branch to reach a later provider; key.equals means a null key throws rather than
		// reaching any branch. Each provider call is wrapped so that any Throwable, even an Error,
		// becomes that branch's string instead of aborting the report.
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return DeviceIdProvider.getDeviceId();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return AdIdProvider.getAdId();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getManufacturer();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getBrand();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getModel();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getDevice();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getProduct();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getHardware();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getBoard();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getAndroidRelease();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getApiLevel();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getFingerprint();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getBuildDisplay();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getBuildId();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getBuildType();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getBuildTags();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getLocale();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			try {
				return SystemInfoProvider.getTimeZone();
			} catch (Throwable ignored) {
				return StringFog.decrypt("");
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			// These last two branches return null rather than a string when the provider has no
			// value; addSectionDetails relies on that null to leave the line out.
			if (SystemInfoProvider.getOsArch() == null) return null;
			try {
				return SystemInfoProvider.getOsArch();
			} catch (Throwable ignored) {
				return null;
			}
		}
		if (key.equals(StringFog.decrypt(""))) {
			if (SystemInfoProvider.getHttpAgent() == null) return null;
			try {
				return SystemInfoProvider.getHttpAgent();
			} catch (Throwable ignored) {
				return null;
			}
		}
		return nullable;
	}

	/**
	 * Always writes four lines, even for missing keys, since org.json optString gives an empty
	 * string for an absent key.
	 */
	private static void printInfo(Context context, StringBuilder stringBuilder) {
		JSONObject data = ConfigStore.getConfig(context);
		String appId = data.optString(StringFog.decrypt(""));
		String secret = data.optString(StringFog.decrypt(""));
		String responseCode = data.optString(StringFog.decrypt(""));
		addItem(stringBuilder, StringFog.decrypt(""), appId);
		addItem(stringBuilder, StringFog.decrypt(""), secret);
		addItem(stringBuilder, StringFog.decrypt(""), context.getPackageName());
		addItem(stringBuilder, StringFog.decrypt(""), responseCode);
	}

	/**
	 * Reads a nested object from the config; when it is absent the section keeps only its header.
	 */
	private static void printFullInfo(Context context, StringBuilder stringBuilder) {
		JSONObject data = ConfigStore.getConfig(context).optJSONObject(StringFog.decrypt(""));
		if (data == null) return;
		String configVersion = data.optString(StringFog.decrypt(""));
		String interval = data.optString(StringFog.decrypt(""));
		String enableStrOne = data.optString(StringFog.decrypt(""));
		String enableStrTwo = data.optString(StringFog.decrypt(""));
		String enableStrThree = data.optString(StringFog.decrypt(""));
		// Unlike printInfo, each of these five lines is written only when its value is non-empty,
		// since TextUtils.isEmpty is true for both null and "".
		if (!TextUtils.isEmpty(configVersion))
			addItem(stringBuilder, StringFog.decrypt(""), configVersion);
		if (!TextUtils.isEmpty(interval))
			addItem(stringBuilder, StringFog.decrypt(""), interval);
		if (!TextUtils.isEmpty(enableStrOne))
			addItem(stringBuilder, StringFog.decrypt(""), enableStrOne);
		if (!TextUtils.isEmpty(enableStrTwo))
			addItem(stringBuilder, StringFog.decrypt(""), enableStrTwo);
		if (!TextUtils.isEmpty(enableStrThree))
			addItem(stringBuilder, StringFog.decrypt(""), enableStrThree);
	}

	/**
	 * Both lines are written whenever the nested object exists, even if their values are empty.
	 */
	private static void printOtherInfo(Context context, StringBuilder stringBuilder) {
		JSONObject data = ConfigStore.getConfig(context).optJSONObject(StringFog.decrypt(""));
		if (data == null) return;
		String firstEntry = data.optString(StringFog.decrypt(""));
		String secondEntry = data.optString(StringFog.decrypt(""));
		addItem(stringBuilder, StringFog.decrypt(""), firstEntry);
		addItem(stringBuilder, StringFog.decrypt(""), secondEntry);
	}


	private static void printApplicationMetaData(Context context, StringBuilder stringBuilder) {
		try {
			PackageManager packageManager = context.getPackageManager();
			// GET_META_DATA is needed for ApplicationInfo.metaData to be filled; without it the
			// bundle would be null and the section empty.
			ApplicationInfo info = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			// Null when the manifest declares no meta-data, leaving just the section header.
			if (bundle == null) return;
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				// A null value makes toString throw; the catch below then ends the loop with a
				// stack trace, keeping the lines already appended.
				addItem(stringBuilder, key, StringFog.decrypt(""), value.toString());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a banner line: a space and two CRLFs, then a fixed prefix, the values each followed
	 * by a space, a fixed suffix and CRLF. It opens and closes the report as well as the device
	 * section.
	 */
	private static void maybeAddSectionFooter(StringBuilder stringBuilder, Object... values) {
		if (stringBuilder == null) return;
		final String splitter = " ";

		stringBuilder.append(" \r\n\r\n");
		stringBuilder.append(StringFog.decrypt("")).append(splitter);
		for (Object value : values) {
			stringBuilder.append(value).append(splitter);
		}
		stringBuilder.append(StringFog.decrypt("")).append("\r\n");
	}

	/**
	 * Device section, written after the config report inside the same builder; the first getValue
	 * result sits on the header line itself instead of an item line.
	 */
	private static void addSectionDetails(StringBuilder stringBuilder) {
		stringBuilder.append("\n\n\n");
		String title = StringFog.decrypt("");
		maybeAddSectionFooter(stringBuilder, title);
		String deviceInfoHead = StringFog.decrypt("");
		maybeAddSectionHeader(stringBuilder, deviceInfoHead, getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		maybeAddSectionHeader(stringBuilder, StringFog.decrypt(""));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		// getValue is called twice for each optional line, once to test for null and once for the
		// text, so a provider returning different results between calls could change what is
		// written.
		if (getValue(StringFog.decrypt("")) != null)
			addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		if (getValue(StringFog.decrypt("")) != null)
			addItem(stringBuilder, StringFog.decrypt(""), getValue(StringFog.decrypt("")));
		maybeAddSectionFooter(stringBuilder, StringFog.decrypt(""));
	}

	/**
	 * Builds the whole report before logging, so nothing is written when a step throws; printInfo,
	 * printFullInfo and printOtherInfo have no catch of their own.
	 */
	public static void report(Context context) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("\n\n\n");
		String title = StringFog.decrypt("");
		maybeAddSectionFooter(stringBuilder, title);
		String info = StringFog.decrypt("");
		maybeAddSectionHeader(stringBuilder, info);
		printInfo(context, stringBuilder);
		String fullInfo = StringFog.decrypt("");
		maybeAddSectionHeader(stringBuilder, fullInfo);
		printFullInfo(context, stringBuilder);
		String otherInfo = StringFog.decrypt("");
		maybeAddSectionHeader(stringBuilder, otherInfo);
		printOtherInfo(context, stringBuilder);
		String metadataInfo = StringFog.decrypt("");
		maybeAddSectionHeader(stringBuilder, metadataInfo);
		printApplicationMetaData(context, stringBuilder);
		String footerTitle = StringFog.decrypt("");
		maybeAddSectionFooter(stringBuilder, footerTitle);
		// Appended last, so the device details follow the config closing banner in the single
		// logged string.
		addSectionDetails(stringBuilder);
		Logger.log(logTag, stringBuilder.toString());
	}
}
