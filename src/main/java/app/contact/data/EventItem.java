/*
 * Models a contact event row, a date with a type and an optional custom label, and renders its
 * value as a localized date. Display text and label are computed on first use and cached in
 * instance fields. The date patterns and formatters are cached in static fields of DateTimeUtils,
 * LocalDateParser and AccountUtils, so every item shares them. API 26 and later parse with
 * java.time, and older versions with Calendar and SimpleDateFormat. getIntent converts the same
 * value to epoch millis and opens the calendar at that time.
 */
package app.contact.data;

import kotlin.jvm.internal.Intrinsics;
import app.dialer.DateTimeUtils;
import app.dialer.LocalDateParser;
import app.dialer.LocaleTracker;
import app.dialer.AccountUtils;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class EventItem extends ContactItem
{

    /**
     * Both cache fields start at the UNINIT sentinel, which is tested by reference against the
     * same literal.
     */
    public CharSequence cachedLabel;
    public String cachedDisplay;
    public final String customLabel;
    public final int type;

    public EventItem(Cursor cursor)
    {
        super(cursor);
        // The custom label column, passed to the type label lookup.
        customLabel = AccountUtils.getString(cursor, "data3");
        Integer eventType = AccountUtils.getType(cursor);
        // A null type is stored as 0.
        type = eventType != null ? eventType.intValue() : 0;
        cachedLabel = "UNINIT";
        cachedDisplay = "UNINIT";
    }

    public final boolean sameContentsAs(Object obj)
    {
        return matches((DataItem)obj);
    }

    public final boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(obj instanceof EventItem)
        {
            EventItem other = (EventItem)obj;
            return Intrinsics.areEqual(ids, other.ids) && Intrinsics.areEqual(value, other.value) && type == other.type && Intrinsics.areEqual(customLabel, other.customLabel);
        } else
        {
            return false;
        }
    }
    public final CharSequence getLabel()
    {
        // Resolved once from the type and custom label using the system resources, then reused.
        if(cachedLabel == "UNINIT")
            cachedLabel = ContactsContract.CommonDataKinds.Event.getTypeLabel(Resources.getSystem(), type, customLabel);
        return cachedLabel;
    }

    public final String getMimeType()
    {
        return "vnd.android.cursor.item/contact_event";
    }

    public final int hashCode()
    {
        int result = 31 * super.hashCode();
        int labelHash = 0;
        if(customLabel != null)
            labelHash = customLabel.hashCode();
        // Folds the type into the base hash and the custom-label hash, covering the same fields
        // that equals compares.
        return type + (labelHash + result) * 31;
    }

    public final boolean matches(DataItem other)
    {
        if(other == this)
            return true;
        if(other instanceof EventItem)
        {
            EventItem realOther = (EventItem)other;
            // Ignores row ids, so a re-read row with the same date, type and custom label still
            // matches.
            return Intrinsics.areEqual(value, realOther.value) && type == realOther.type && Intrinsics.areEqual(customLabel, realOther.customLabel);
        } else
        {
            return false;
        }
    }

    public final CharSequence getDisplayName()
    {
        if(cachedDisplay == "UNINIT")
        {
            String text = value;
            TimeZone timezone = DateTimeUtils.timeZone;
            // A leading '-' marks a date without a year
            Character firstChar = null;
            // Branches on API level because java.time is only available from API 26.
            if(Build.VERSION.SDK_INT >= 26)
            {
                LocalDate localDate = LocalDateParser.parse(text, false);
                if(localDate != null)
                {
                    // An empty value leaves firstChar null, so it takes the full-date path.
                    if(text.length() != 0)
                        firstChar = Character.valueOf(text.charAt(0));
                    if(firstChar == null || firstChar.charValue() != '-')
                    {
                        DateTimeFormatter fullFormatter = LocalDateParser.fullDateFormatter;
                        // The formatter and its pattern are built once for LocaleTracker.locale
                        // and stored statically, so later items reuse them.
                        if(fullFormatter == null)
                        {
                            String pattern = DateTimeUtils.fullDatePattern;
                            if(pattern == null)
                            {
                                // getBestDateTimePattern reorders year, month and day to suit the
                                // locale's conventions.
                                pattern = DateFormat.getBestDateTimePattern(LocaleTracker.locale, "yyyy-MMMM-d");
                                DateTimeUtils.fullDatePattern = pattern;
                            }
                            fullFormatter = DateTimeFormatter.ofPattern(pattern, LocaleTracker.locale);
                            LocalDateParser.fullDateFormatter = fullFormatter;
                        }
                        text = localDate.format(fullFormatter);
                    } else
                    {
                        // Year-less dates use a month and day pattern, cached under the
                        // monthDayPattern field.
                        String pattern = DateTimeUtils.monthDayPattern;
                        if(pattern == null)
                        {
                            pattern = DateFormat.getBestDateTimePattern(LocaleTracker.locale, "MMMM-d");
                            DateTimeUtils.monthDayPattern = pattern;
                        }
                        // Unlike the full-date formatter, this one is rebuilt on every call from
                        // the cached pattern.
                        DateTimeFormatter monthDayFormatter = DateTimeFormatter.ofPattern(pattern, LocaleTracker.locale);
                        text = localDate.format(monthDayFormatter);
                    }
                }
            } else
            {
                // Older devices use the Calendar path, with the same year-less rule and the same
                // pattern caches but with SimpleDateFormat instances.
                Calendar calendar = AccountUtils.parseCalendar(text, false);
                if(calendar != null)
                {
                    Date date = calendar.getTime();
                    if(text.length() != 0)
                        firstChar = Character.valueOf(text.charAt(0));
                    if(firstChar == null || firstChar.charValue() != '-')
                    {
                        SimpleDateFormat fullFormat = AccountUtils.fullDateFormat;
                        if(fullFormat == null)
                        {
                            String pattern = DateTimeUtils.fullDatePattern;
                            if(pattern == null)
                            {
                                pattern = DateFormat.getBestDateTimePattern(LocaleTracker.locale, "yyyy-MMMM-d");
                                DateTimeUtils.fullDatePattern = pattern;
                            }
                            SimpleDateFormat newFormat = new SimpleDateFormat(pattern, LocaleTracker.locale);
                            AccountUtils.fullDateFormat = newFormat;
                            fullFormat = newFormat;
                        }
                        SimpleDateFormat format = fullFormat;
                        // SimpleDateFormat is not thread-safe and this instance is shared
                        // statically, so formatting locks on it.
                        synchronized(format)
                        {
                        text = format.format(date);
                        }
                    } else
                    {
                        SimpleDateFormat monthDayFormat = AccountUtils.monthDayFormat;
                        if(monthDayFormat == null)
                        {
                            String pattern = DateTimeUtils.monthDayPattern;
                            if(pattern == null)
                            {
                                pattern = DateFormat.getBestDateTimePattern(LocaleTracker.locale, "MMMM-d");
                                DateTimeUtils.monthDayPattern = pattern;
                            }
                            SimpleDateFormat newFormat = new SimpleDateFormat(pattern, LocaleTracker.locale);
                            AccountUtils.monthDayFormat = newFormat;
                            monthDayFormat = newFormat;
                        }
                        SimpleDateFormat format = monthDayFormat;
                        synchronized(format)
                        {
                        text = format.format(date);
                        }
                    }
                }
            }
            // When parsing fails, text is still the raw value, so unparseable dates are shown
            // verbatim and cached like formatted ones.
            cachedDisplay = text;
        }
        return cachedDisplay;
    }

    public final Intent getIntent()
    {
        long timeMillis;
        String text = value;
        TimeZone timezone = DateTimeUtils.timeZone;
        if(Build.VERSION.SDK_INT >= 26)
        {
            // Passes true here, where getDisplayName passes false; the result is turned into
            // milliseconds below.
            LocalDate localDate = LocalDateParser.parse(text, true);
            // Epoch day times a day's milliseconds gives midnight UTC; for example, epoch day 1
            // gives 86400000. A failed parse falls back to 0.
            if(localDate != null)
                timeMillis = DateUtils.DAY_IN_MILLIS * localDate.toEpochDay();
            else
                timeMillis = 0L;
        } else
        {
            Calendar calendar = AccountUtils.parseCalendar(text, true);
            if(calendar != null)
                timeMillis = calendar.getTimeInMillis();
            else
                timeMillis = 0L;
        }
        // Only negative times, which are dates before the 1970 epoch, return null; launch then
        // does nothing.
        if(timeMillis >= 0L)
        {
            // Builds the calendar provider's time URI, which calendar apps handle by showing that
            // moment.
            Uri uri = CalendarContract.CONTENT_URI.buildUpon().appendEncodedPath("time").appendEncodedPath(String.valueOf(timeMillis)).build();
            return (new Intent("android.intent.action.VIEW", uri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else
        {
            return null;
        }
    }

}
