package app.dialer;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Reads the dates stored in contact event rows ("1990-05-17", "--05-17" without a year, ...) as
 * java.time dates (API 26 and up).
 */
public final class LocalDateParser {

    /** The zone of DateTimeUtils.timeZone for java.time; renewed when the device zone changes. */
    public static ZoneId zoneId = DateTimeUtils.timeZone.toZoneId();

    /** Shared call-log day formatter (DateTimeUtils.getDatePattern()), built on first use. */
    public static DateTimeFormatter dateFormatter;

    /** Time stamp as used in file names, e.g. "240517_134501". */
    public static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyMMdd_HHmmss", LocaleTracker.locale);

    /** Shared full-date formatter, built on first use for the current locale. */
    public static DateTimeFormatter fullDateFormatter;

    /**
     * Returns null when the value is not a date. A date without a year gets the current year when
     * thisYear is true (to open the calendar on it), else the leap year 2000, so that 29 February
     * still parses.
     */
    public static LocalDate parse(String value, boolean thisYear) {
        int[] date = DateTimeUtils.parseDate(value);
        if (date == null) {
            return null;
        }
        // date[0] is 0 when the value has no year: "--05-17" gives 2000-05-17 unless thisYear is
        // set.
        int year = date[0] != 0 ? date[0] : thisYear ? LocalDate.now().getYear() : 2000;
        try {
            // An impossible day, such as 31 April or 29 February in a non-leap current year,
            // throws and gives null.
            return LocalDate.of(year, date[1], date[2]);
        } catch (DateTimeException e) {
            return null;
        }
    }
}
