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

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Birthday or other event row; display text and label are worked out lazily and cached.
 */
public final class EventItem extends ContactItem
{

    public CharSequence cachedLabel;
    public String cachedDisplay;
    public final String date;
    public final int type;

    public EventItem(Cursor cursor)
    {
        super(cursor);
        // date holds the custom label column, passed to the type label lookup.
        date = AccountUtils.getString(cursor, "data3");
        Integer integer = AccountUtils.getType(cursor);
        type = integer != null ? integer.intValue() : 0;
        cachedLabel = "UNINIT";
        cachedDisplay = "UNINIT";
    }

    public final boolean isSelectable(Object obj)
    {
        return matches((DataItem)obj);
    }

    public final boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(obj instanceof EventItem)
        {
            EventItem c = (EventItem)obj;
            return Intrinsics.areEqual(ids, c.ids) && Intrinsics.areEqual(value, c.value) && type == c.type && Intrinsics.areEqual(date, c.date);
        } else
        {
            return false;
        }
    }
    public final CharSequence getLabel()
    {
        if(cachedLabel == "UNINIT")
            cachedLabel = ContactsContract.CommonDataKinds.Event.getTypeLabel(Resources.getSystem(), type, date);
        return cachedLabel;
    }

    public final String getMimeType()
    {
        return "vnd.android.cursor.item/contact_event";
    }

    public final int hashCode()
    {
        int i = 31 * super.hashCode();
        String s = date;
        int j = 0;
        if(s != null)
            j = date.hashCode();
        return type + (j + i) * 31;
    }

    public final boolean matches(DataItem dataitemc)
    {
        if(dataitemc == this)
            return true;
        if(dataitemc instanceof EventItem)
        {
            EventItem c = (EventItem)dataitemc;
            return Intrinsics.areEqual(value, c.value) && type == c.type && Intrinsics.areEqual(date, c.date);
        } else
        {
            return false;
        }
    }

    /**
     * Formats the stored date for display; if parsing fails the raw value is shown unchanged.
     */
    public final CharSequence getDisplayName()
    {
        if(cachedDisplay == "UNINIT")
        {
            String s = value;
            TimeZone timezone = DateTimeUtils.timeZone;
            // A leading '-' marks a date without a year
            Character character = null;
            // API 26 and up use java.time; older versions use Calendar and SimpleDateFormat.
            if(Build.VERSION.SDK_INT >= 26)
            {
                LocalDate localdate = LocalDateParser.parse(s, false);
                if(localdate != null)
                {
                    // An empty value leaves the character null, taking the full-date branch.
                    if(s.length() != 0)
                        character = Character.valueOf(s.charAt(0));
                    if(character == null || character.charValue() != '-')
                    {
                        // Formatter and pattern are built once and shared through static fields,
                        // so a locale change keeps the old ones until they are reset.
                        DateTimeFormatter datetimeformatter = LocalDateParser.fullDateFormatter;
                        if(datetimeformatter == null)
                        {
                            String s1 = DateTimeUtils.timeText;
                            if(s1 == null)
                            {
                                Locale locale1 = LocaleTracker.locale;
                                s1 = DateFormat.getBestDateTimePattern(locale1, "yyyy-MMMM-d");
                                DateTimeUtils.timeText = s1;
                            }
                            Locale locale2 = LocaleTracker.locale;
                            datetimeformatter = DateTimeFormatter.ofPattern(s1, locale2);
                            LocalDateParser.fullDateFormatter = datetimeformatter;
                        }
                        s = localdate.format(datetimeformatter);
                    } else
                    {
                        // Year-less dates use a month and day pattern, cached under the
                        // timeZoneName field.
                        String s2 = DateTimeUtils.timeZoneName;
                        if(s2 == null)
                        {
                            Locale locale3 = LocaleTracker.locale;
                            s2 = DateFormat.getBestDateTimePattern(locale3, "MMMM-d");
                            DateTimeUtils.timeZoneName = s2;
                        }
                        DateTimeFormatter datetimeformatter1 = DateTimeFormatter.ofPattern(s2, LocaleTracker.locale);
                        s = localdate.format(datetimeformatter1);
                    }
                }
            } else
            {
                Calendar calendar = AccountUtils.parseCalendar(s, false);
                if(calendar != null)
                {
                    Date date2 = calendar.getTime();
                    if(s.length() != 0)
                        character = Character.valueOf(s.charAt(0));
                    if(character == null || character.charValue() != '-')
                    {
                        SimpleDateFormat simpledateformat = AccountUtils.fullDateFormat;
                        if(simpledateformat == null)
                        {
                            String s3 = DateTimeUtils.timeText;
                            if(s3 == null)
                            {
                                Locale locale4 = LocaleTracker.locale;
                                s3 = DateFormat.getBestDateTimePattern(locale4, "yyyy-MMMM-d");
                                DateTimeUtils.timeText = s3;
                            }
                            SimpleDateFormat simpledateformat1 = new SimpleDateFormat(s3, LocaleTracker.locale);
                            AccountUtils.fullDateFormat = simpledateformat1;
                            simpledateformat = simpledateformat1;
                        }
                        SimpleDateFormat simpledateformat2 = simpledateformat;
                        // SimpleDateFormat is not thread safe, so the shared instance is locked
                        // while formatting.
                        synchronized(simpledateformat2)
                        {
                        s = simpledateformat2.format(date2);
                        }
                    } else
                    {
                        SimpleDateFormat simpledateformat3 = AccountUtils.monthDayFormat;
                        if(simpledateformat3 == null)
                        {
                            String s4 = DateTimeUtils.timeZoneName;
                            if(s4 == null)
                            {
                                Locale locale5 = LocaleTracker.locale;
                                s4 = DateFormat.getBestDateTimePattern(locale5, "MMMM-d");
                                DateTimeUtils.timeZoneName = s4;
                            }
                            SimpleDateFormat simpledateformat4 = new SimpleDateFormat(s4, LocaleTracker.locale);
                            AccountUtils.monthDayFormat = simpledateformat4;
                            simpledateformat3 = simpledateformat4;
                        }
                        SimpleDateFormat simpledateformat5 = simpledateformat3;
                        synchronized(simpledateformat5)
                        {
                        s = simpledateformat5.format(date2);
                        }
                    }
                }
            }
            // Cached even when unparsed, so parsing is not retried.
            cachedDisplay = s;
        }
        return cachedDisplay;
    }

    /**
     * Opens the calendar at the event's time; unparsable values fall back to 0 milliseconds.
     */
    public final Intent getIntent()
    {
        long datetimeformatter;
        String s = value;
        TimeZone timezone = DateTimeUtils.timeZone;
        if(Build.VERSION.SDK_INT >= 26)
        {
            LocalDate localdate = LocalDateParser.parse(s, true);
            if(localdate != null)
                datetimeformatter = 86400000L * localdate.toEpochDay();
            else
                datetimeformatter = 0L;
        } else
        {
            Calendar calendar = AccountUtils.parseCalendar(s, true);
            if(calendar != null)
                datetimeformatter = calendar.getTimeInMillis();
            else
                datetimeformatter = 0L;
        }
        // A date before 1970 gives a negative time and no intent is returned.
        if(datetimeformatter >= 0L)
        {
            Uri uri = CalendarContract.CONTENT_URI.buildUpon().appendEncodedPath("time").appendEncodedPath(String.valueOf(datetimeformatter)).build();
            return (new Intent("android.intent.action.VIEW", uri)).addFlags(1);
        } else
        {
            return null;
        }
    }

}
