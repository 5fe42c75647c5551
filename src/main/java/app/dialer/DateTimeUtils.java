/*
 * Formats and parses dates and times in the device zone and locale, and keeps the zone, patterns
 * and month names in static caches. The static initializer registers an instance for configuration
 * changes, which clears the locale-based caches on each change. It also registers a
 * TimeZoneReceiver for zone-change broadcasts. Day and clock arithmetic adds the zone offset to
 * UTC millis before dividing into days, hours and minutes. parseDate tries several text layouts in
 * turn, returns year, month and day, and reports text it cannot read.
 */
package app.dialer;

import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import reporting.ErrorReporter;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeUtils implements ComponentCallbacks {

	public static TimeZone timeZone;
	public static String datePattern;
	public static String fullDatePattern;
	public static String monthDayPattern;
	public static String[] shortMonths;

	static {
		// Runs on the class's first use, so MyApp.instance must already be set by then.
		var callbacks = new DateTimeUtils();
		var timeZoneReceiver = new TimeZoneReceiver();
		var app = MyApp.instance;
		app.registerComponentCallbacks(callbacks);
		ContextCompat.registerReceiver(app, timeZoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);

		// Drop the cached default so the current system zone is read again
		TimeZone.setDefault(null);
		timeZone = TimeZone.getDefault();
	}

	public static String formatDuration(long seconds) {
		// Example: 125 gives minutes 2 and seconds 125 - 120 = 5; 45 uses the seconds-only string.
		if (seconds >= 60) {
			long minutes = seconds / 60;
			return MyApp.instance.getString(R.string.duration_min_sec, minutes, seconds - 60 * minutes);
		}
		return MyApp.instance.getString(R.string.duration_sec, seconds);
	}

	public static String getDatePattern() {
		var pattern = datePattern;
		if (pattern == null) {
			// Uses the locale's best order for day and full month name, then appends the weekday;
			// it stays cached until onConfigurationChanged clears it.
			pattern = DateFormat.getBestDateTimePattern(LocaleTracker.locale, "d MMMM") + ", EEE";
			datePattern = pattern;
		}
		return pattern;
	}

	public static int dayOfMonth(long value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ZoneId zone = LocalDateParser.zoneId;
			// Adds the zone offset, then integer-divides by a day's length to get the local epoch
			// day.
			return LocalDate.ofEpochDay((value + timeZone.getOffset(value)) / DateUtils.DAY_IN_MILLIS).getDayOfMonth();
		}
		// Before API 26, a Calendar in the same zone gives the day instead.
		var date = Calendar.getInstance(timeZone);
		date.setTimeInMillis(value);
		return date.get(Calendar.DAY_OF_MONTH);
	}

	public static String formatDateTime(long millis) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), LocalDateParser.zoneId).format(LocalDateParser.dateTimeFormatter);
		}
		// This cache is shared with AccountUtils. SimpleDateFormat keeps mutable state, hence the
		// lock around format.
		var format = AccountUtils.stampFormat;
		if (format == null) {
			format = new SimpleDateFormat("yyMMdd_HHmmss", LocaleTracker.locale);
			AccountUtils.stampFormat = format;
		}
		synchronized (format) {
			return format.format(new Date(millis));
		}
	}

	@NonNull
	public static StringBuilder formatTimeOfDay(long time) {
		// Example: at 14:05 local time this gives hour 14 and minute 5, so "14:05"; 9:07 gives
		// "09:07".
		time += timeZone.getOffset(time);

		time %= 24 * 60 * 60 * 1000;
		long hour = time / (60 * 60 * 1000);//hour
		long min = time % (60 * 60 * 1000) / (60 * 1000);//min

		StringBuilder text = new StringBuilder(5);
		if (hour <= 9) {
			text.append('0');
		}
		text.append(hour);
		text.append(':');
		if (min <= 9) {
			text.append('0');
		}
		text.append(min);

		return text;
	}

	public static boolean isSameDay(long a, long b) {
		//shift both times to the local zone before comparing days
		a += timeZone.getOffset(a);
		b += timeZone.getOffset(b);
		// Compares whole local day numbers, so 23:30 and 00:10 on the next day give different
		// days.
		return (a / (24 * 60 * 60 * 1000)) == (b / (24 * 60 * 60 * 1000));
	}

	/**
	 * @return year month day
	 */
	@Nullable
	public static int[] parseDate(String text) {
		// Layouts are tried in a fixed order. Each failure is swallowed so the next layout gets a
		// try.
		int dateLen = text.length();

		// Year-less form "--MM-DD" with the year reported as 0, e.g. "--12-25" gives [0, 12, 25].
		if (dateLen >= 7 && text.charAt(0) == '-') {
			try {

				return new int[]{
						0,
						Integer.parseInt(text.substring(2, 4)),
						Integer.parseInt(text.substring(5, 7))
				};
			} catch (Exception e) {
			}
		}

		// Form "YYYY-M-D". The search starts at 6 because the month begins at 5 and has at least
		// one digit. Example: "2024-3-9" finds the dash at 6 and gives [2024, 3, 9]. The day takes
		// a second digit only if one follows, so later text such as a time is ignored.
		if (dateLen >= 8 && text.charAt(4) == '-') {
			try {

				int year = Integer.parseInt(text.substring(0, 4));
				int dash = text.indexOf('-', 6);
				int month = Integer.parseInt(text.substring(5, dash));
				return new int[]{
						year,
						month,
						Integer.parseInt(text.substring(dash + 1, dateLen < dash + 3 || !Character.isDigit(text.charAt(dash + 2)) ? dash + 2 : dash + 3))
				};
			} catch (Exception e) {
			}
		}

		// Compact digits "YYYYMMDD", e.g. "20240315" gives [2024, 3, 15].
		if (dateLen >= 8) {
			try {
				return new int[]{
						Integer.parseInt(text.substring(0, 4)),
						Integer.parseInt(text.substring(4, 6)),
						Integer.parseInt(text.substring(6, 8))
				};
			} catch (Exception e) {
			}
			// day/month/year
			try {
				// Day/month/year with slashes; exactly four characters after the second slash are
				// read as the year.
				int slash1 = text.indexOf('/', 0);
				if (slash1 != -1) {
					int slash2 = text.indexOf('/', slash1 + 1);
					if (slash2 != -1) {
						int day = Integer.parseInt(text.substring(0, slash1));
						int month = Integer.parseInt(text.substring(slash1 + 1, slash2));
						int year = Integer.parseInt(text.substring(slash2 + 1, slash2 + 5));
						return new int[]{
								year,
								month,
								day
						};
					}
				}
			} catch (Exception e) {
			}
			try {
				// month name and day in either order, then year
				int space1 = text.indexOf(' ', 0);
				// Example: "Mar 5, 2024" gives month 3; "5," is trimmed to 5, and the year is
				// "2024", giving [2024, 3, 5]. "5 March 2024" takes the digit-first branch.
				if (space1 != -1) {
					int space2 = text.indexOf(' ', space1 + 1);
					if (space2 != -1) {
						int month, day, year;
						if (!Character.isDigit(text.charAt(0))) {
							month = parseMonth(text.substring(0, space1));
							day = Integer.parseInt(trimNonDigits(text.substring(space1 + 1, space2)));
							year = Integer.parseInt(text.substring(space2 + 1, space2 + 5));
						} else {
							day = Integer.parseInt(text.substring(0, space1));
							month = parseMonth(text.substring(space1 + 1, space2));
							year = Integer.parseInt(text.substring(space2 + 1, space2 + 5));
						}
						return new int[]{
								year,
								month,
								day
						};
					}
				}
			} catch (Exception e) {
			}
		}
		// "0-0-0" fails silently; any other text that matched no layout is reported, and null is
		// returned.
		if (!text.equals("0-0-0")) {
			ErrorReporter.getInstance().report(new Exception("Date parser fail=\"" + text + "\""));
		}
		return null;
	}

	private static String trimNonDigits(String s) {
		// Strips non-digits from both ends. If the text has no digits, it becomes empty, which
		// parseInt then rejects.
		int start = 0, end = s.length() - 1;
		while (start <= end && !Character.isDigit(s.charAt(start))) {
			start++;
		}
		while (start <= end && !Character.isDigit(s.charAt(end))) {
			end--;
		}
		return s.substring(start, end + 1);
	}

	private static String trimDots(String s) {
		int start = 0, end = s.length() - 1;
		while (start <= end && s.charAt(start) == '.') {
			start++;
		}
		while (start <= end && s.charAt(end) == '.') {
			end--;
		}
		return s.substring(start, end + 1);
	}

	public static int parseMonth(String name) throws Exception {
		// An empty name throws here; parseDate catches it like any other failure.
		char first = name.charAt(0);
		// ASCII letters: English month abbreviations
		if (Integer.compare(first, 65) >= 0 && Integer.compare(first, 90) <= 0
				|| Integer.compare(first, 97) >= 0 && Integer.compare(first, 122) <= 0) {
			return indexOfPrefix(name, new String[]{
					"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
			});
		}
		//Locale date
		var months = shortMonths;
		if (months == null) {
			// Locale short month names are trimmed of dots and cached until the next configuration
			// change.
			months = new DateFormatSymbols(Locale.getDefault()).getShortMonths();
			int i = 0, len = months.length;
			for (; i < len; i++) {
				months[i] = trimDots(months[i]);
			}
			shortMonths = months;
		}
		return indexOfPrefix(name, months);
	}

	public static int indexOfPrefix(String text, String[] names) throws Exception {
		for (int i = 0, count = names.length; i < count; i++) {
			// Compares case-insensitively over the shorter of the two lengths, so "March" matches
			// "Mar". An input like "Ma" returns 3 before reaching May. Empty names are skipped,
			// such as the empty 13th entry of DateFormatSymbols.
			if (!names[i].isEmpty() && names[i].regionMatches(true, 0, text, 0, Math.min(text.length(), names[i].length()))) {
				return i + 1;
			}
		}
		// No match throws, and parseDate's catch turns that into trying the next layout.
		throw new Exception();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		// Locale may have changed, drop the cached formats
		datePattern = null;
		fullDatePattern = null;
		monthDayPattern = null;
		shortMonths = null;
		// Clears only the formatter caches used by the branch for this API level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			LocalDateParser.fullDateFormatter = null;
			LocalDateParser.dateFormatter = null;
		} else {
			AccountUtils.dateFormat = null;
			AccountUtils.monthDayFormat = null;
			AccountUtils.fullDateFormat = null;
			AccountUtils.stampFormat = null;
		}
	}

	@Override
	public void onLowMemory() {
	}
}
