package app.dialer;

import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.text.format.DateFormat;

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

/**
 * Holds process-wide cached date formats and the local zone; the static block registers it for
 * configuration changes so the caches are dropped when the locale changes.
 */
public final class DateTimeUtils implements ComponentCallbacks {

	public static TimeZone timeZone;
	public static String datePattern;
	public static String timeText;
	public static String timeZoneName;
	public static String[] shortMonths;

	static {
		var comp = new DateTimeUtils();
		var work1 = new TimeZoneReceiver();
		var ctx = MyApp.instance;
		ctx.registerComponentCallbacks(comp);
		ContextCompat.registerReceiver(ctx, work1, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);

		// Drop the cached default so the current system zone is read again
		TimeZone.setDefault(null);
		// Every day and time-of-day calculation below shifts by this zone's offset, so it must be
		// set before any of them run.
		timeZone = TimeZone.getDefault();
	}

	/**
	 * Takes a count of seconds; 125 gives minutes 2 and seconds 5, anything under 60 uses the
	 * seconds-only string.
	 */
	public static String formatDuration(long value) {
		if (value >= 60) {
			long minutes = value / 60;
			return MyApp.instance.getString(R.string.duration_min_sec, minutes, value - 60 * minutes);
		}
		return MyApp.instance.getString(R.string.duration_sec, value);
	}

	/**
	 * Built lazily and cleared in onConfigurationChanged, so it follows the current locale.
	 */
	public static String getDatePattern() {
		var s = datePattern;
		if (s == null) {
			s = DateFormat.getBestDateTimePattern(LocaleTracker.locale, "d MMMM") + ", EEE";
			datePattern = s;
		}
		return s;
	}

	/**
	 * Adds the zone offset and divides by a day in milliseconds to get the local epoch day.
	 */
	public static int dayOfMonth(long value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ZoneId zone = LocalDateParser.zoneId;
			return LocalDate.ofEpochDay((value + timeZone.getOffset(value)) / 86400000).getDayOfMonth();
		}
		var date = Calendar.getInstance(timeZone);
		date.setTimeInMillis(value);
		return date.get(Calendar.DAY_OF_MONTH);
	}

	public static String formatDateTime(long millis) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), LocalDateParser.zoneId).format(LocalDateParser.dateTimeFormatter);
		}
		var format = AccountUtils.stampFormat;
		if (format == null) {
			format = new SimpleDateFormat("yyMMdd_HHmmss", LocaleTracker.locale);
			AccountUtils.stampFormat = format;
		}
		// SimpleDateFormat is not thread-safe, so the shared instance is locked while formatting.
		synchronized (format) {
			return format.format(new Date(millis));
		}
	}

	/**
	 * Returns "HH:mm" in the cached zone; 13:05 local gives hour 13, min 5, "13:05".
	 */
	@NonNull
	public static StringBuilder formatTimeOfDay(long time) {
		time += timeZone.getOffset(time);

		// Keeps only the milliseconds into the local day; a time before the epoch would leave a
		// negative remainder here.
		time %= 24 * 60 * 60 * 1000;
		long hour = time / (60 * 60 * 1000);//hour
		long min = time % (60 * 60 * 1000) / (60 * 1000);//min

		StringBuilder b = new StringBuilder(5);
		if (hour <= 9) {
			b.append('0');
		}
		b.append(hour);
		b.append(':');
		if (min <= 9) {
			b.append('0');
		}
		b.append(min);

		return b;
	}

	/**
	 * Two times count as the same day when their local epoch-day numbers, millis divided by
	 * 86400000, are equal.
	 */
	public static boolean isSameDay(long a, long b) {
		//shift both times to the local zone before comparing days
		a += timeZone.getOffset(a);
		b += timeZone.getOffset(b);
		return (a / (24 * 60 * 60 * 1000)) == (b / (24 * 60 * 60 * 1000));
	}

	/**
	 * @return year month day
	 */
	@Nullable
	public static int[] parseDate(String d) {
		int dateLen = d.length();

		// A leading dash means no year, so year is returned as 0; "--05-17" gives {0, 5, 17}.
		if (dateLen >= 7 && d.charAt(0) == '-') {
			try {

				return new int[]{
						0,
						Integer.parseInt(d.substring(2, 4)),
						Integer.parseInt(d.substring(5, 7))
				};
			} catch (Exception e) {
			}
		}

		if (dateLen >= 8 && d.charAt(4) == '-') {
			try {

				int year = Integer.parseInt(d.substring(0, 4));
				int m1 = d.indexOf('-', 6);
				int month = Integer.parseInt(d.substring(5, m1));
				// The day takes one digit, or two when a second digit follows; "2020-3-7x" gives
				// {2020, 3, 7}.
				return new int[]{
						year,
						month,
						Integer.parseInt(d.substring(m1 + 1, dateLen < m1 + 3 || !Character.isDigit(d.charAt(m1 + 2)) ? m1 + 2 : m1 + 3))
				};
			} catch (Exception e) {
			}
		}

		// Tried before the slash and space forms, so an 8-digit prefix always wins.
		if (dateLen >= 8) {
			try {
				return new int[]{
						Integer.parseInt(d.substring(0, 4)),
						Integer.parseInt(d.substring(4, 6)),
						Integer.parseInt(d.substring(6, 8))
				};
			} catch (Exception e) {
			}
			// day/month/year
			try {
				int m1 = d.indexOf('/', 0);
				if (m1 != -1) {
					int m2 = d.indexOf('/', m1 + 1);
					if (m2 != -1) {
						int day = Integer.parseInt(d.substring(0, m1));
						int month = Integer.parseInt(d.substring(m1 + 1, m2));
						int year = Integer.parseInt(d.substring(m2 + 1, m2 + 5));
						return new int[]{
								year,
								month,
								day
						};
					}
				}
			} catch (Exception e) {
			}
			// The year is read as four characters after the second space; "March 5, 2020" gives
			// {2020, 3, 5}.
			try {
				// month name and day in either order, then year
				int m1 = d.indexOf(' ', 0);
				if (m1 != -1) {
					int m2 = d.indexOf(' ', m1 + 1);
					if (m2 != -1) {
						int month, day, year;
						if (!Character.isDigit(d.charAt(0))) {
							month = parseMonth(d.substring(0, m1));
							day = Integer.parseInt(trimNonDigits(d.substring(m1 + 1, m2)));
							year = Integer.parseInt(d.substring(m2 + 1, m2 + 5));
						} else {
							day = Integer.parseInt(d.substring(0, m1));
							month = parseMonth(d.substring(m1 + 1, m2));
							year = Integer.parseInt(d.substring(m2 + 1, m2 + 5));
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
		// "0-0-0" returns null without being reported.
		if (!d.equals("0-0-0")) {
			ErrorReporter.getInstance().report(new Exception("Date parser fail=\"" + d + "\""));
		}
		return null;
	}

	/**
	 * Strips non-digit characters at both ends, such as the comma in "5,"; an all-letter input
	 * gives an empty string.
	 */
	private static String trimNonDigits(String s) {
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

	/**
	 * Returns 1 to 12, or throws when nothing matches; an empty string throws on charAt.
	 */
	public static int parseMonth(String m) throws Exception {
		char c = m.charAt(0);
		// ASCII letters: English month abbreviations
		if (Integer.compare(c, 65) >= 0 && Integer.compare(c, 90) <= 0
				|| Integer.compare(c, 97) >= 0 && Integer.compare(c, 122) <= 0) {
			return indexOfPrefix(m, new String[]{
					"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
			});
		}
		//Locale date
		var arr = shortMonths;
		if (arr == null) {
			arr = new DateFormatSymbols(Locale.getDefault()).getShortMonths();
			int i = 0, len = arr.length;
			for (; i < len; i++) {
				arr[i] = trimDots(arr[i]);
			}
			shortMonths = arr;
		}
		return indexOfPrefix(m, arr);
	}

	/**
	 * Case-insensitive prefix match over the shorter of the two lengths, so "Sept" matches "Sep";
	 * returns the 1-based index of the first match.
	 */
	public static int indexOfPrefix(String str, String[] arr) throws Exception {
		for (int i = 0, l = arr.length; i < l; i++) {
			if (!arr[i].isEmpty() && arr[i].regionMatches(true, 0, str, 0, Math.min(str.length(), arr[i].length()))) {
				return i + 1;
			}
		}
		throw new Exception();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		// Locale may have changed, drop the cached formats
		datePattern = null;
		timeText = null;
		timeZoneName = null;
		shortMonths = null;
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
