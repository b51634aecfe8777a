/*
 * Writes reminder events into the device calendar through the Calendar content provider, under one
 * local calendar that belongs to the app. addEvent finds that calendar with queryCalendarId and
 * creates it with createLocalCalendar when it is missing. It then removes events with the same
 * title, inserts a ten-minute event and attaches two alert reminders. deleteEventsByTitle uses the
 * same calendar lookup, so both depend on the account name and the local account type matching
 * what createLocalCalendar writes. Provider calls need calendar read and write permission.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarHelper {

    /**
     * These are the provider's calendars, events and reminders tables, each parsed into a Uri
     * where it is used.
     */
    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";

    private static String calendarName = "查妆账户";
    /**
     * The lookup in queryCalendarId matches on this account name together with ACCOUNT_TYPE_LOCAL,
     * so changing it makes calendars created earlier invisible to this class.
     */
    private static String accountName = "查妆";
    private static String displayName = "查妆账户";

    /**
     * Inserts the app's calendar row and returns its new id, or -1 when the provider returns no
     * Uri.
     */
    private static long createLocalCalendar(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, calendarName);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(calendarsUri);
        // The provider only accepts new calendar rows from a sync adapter, so the insert Uri
        // carries CALLER_IS_SYNCADAPTER and the same account name and type as the row.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        return result == null ? -1 : ContentUris.parseId(result);
    }

    //添加日历事件[可以添加／更新日历事件]
    public static void addEvent(Context context, String title, String description, long occurDate, int reminderDaysBefore, int reminderDaysEnd) {

        if (context == null) return;

        // A negative id means the calendar was neither found nor created, so nothing is written.
        int calendarId = getOrCreateCalendarId(context);
        if (calendarId < 0) {
            return;  // error
        }

        // Same-title events are deleted first, so calling again with the same title replaces the
        // event instead of adding a duplicate.
        deleteEventsByTitle(context, title);

        // 开始时间，毫秒数
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(occurDate);
        long calDateStart = t.getTime().getTime();
        // The end is fixed at 10 minutes (600000 ms) after the start; for example, occurDate
        // 1,000,000 gives an end of 1,600,000.
        t.setTimeInMillis(occurDate + 10 * 60 * 1000);

        // 结束时间，毫秒数
        long calDateEnd = t.getTime().getTime();

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        // 插入账户的id
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.DTSTART, calDateStart);
        event.put(CalendarContract.Events.DTEND, calDateEnd);
        event.put(CalendarContract.Events.HAS_ALARM, 1);//设置有闹钟提醒

        // The provider requires a time zone for a non-recurring event, along with the start, the
        // end and the calendar id.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        Uri newEvent = context.getContentResolver().insert(Uri.parse(eventsUri), event);
        // If the event insert fails, no reminders are added.
        if (newEvent == null) {
            return;  // error
        }

        // 1. 提醒日子前
        ContentValues reminders = new ContentValues();
        reminders.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        // MINUTES counts back from DTSTART, so days become days times 1440; for example, 3 gives
        // 4320 minutes before the start and 0 alerts at the start.
        reminders.put(CalendarContract.Reminders.MINUTES, reminderDaysBefore * 24 * 60);  // 提前多少分钟
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(Uri.parse(CalendarHelper.remindersUri), reminders);

        // 2. 提醒日子后
        // 添加事件提醒
        reminders.clear();
        reminders.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        // This second reminder is also counted back from the event start, using reminderDaysEnd
        // times 1440 minutes.
        reminders.put(CalendarContract.Reminders.MINUTES, reminderDaysEnd * 24 * 60);  // 提前多少分钟
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(Uri.parse(CalendarHelper.remindersUri), reminders);
    }

    /**
     * The id of the app's own local calendar, created when missing. After creation it re-queries
     * instead of using the id it just got back.
     */
    private static int getOrCreateCalendarId(Context context) {
        // 获取日历账户的id
        int calId = queryCalendarId(context);
        if (calId >= 0) {
            return calId;
        }

        long id = createLocalCalendar(context);
        if (id < 0) {
            return -1;
        }

        // This can still return -1 if the new row does not match the query.
        return queryCalendarId(context);
    }

    /**
     * Returns the _ID of the app's own local calendar, or -1 when the cursor is null or empty. The
     * long id is read as an int.
     */
    private static int queryCalendarId(Context context) {
        // Selects calendars by the app's account name and local type; the first matching row is
        // used.
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarsUri), null,
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{accountName, CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        if (userCursor == null) { //查询返回空值
            return -1;
        }
        try {
            int count = userCursor.getCount();
            // 存在本应用的账户，取其id返回
            if (count > 0) {
                userCursor.moveToFirst();
                @SuppressLint("Range") int calId = userCursor.getInt(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
                return calId;
            } else {
                return -1;
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
    }

    /**
     * Scans the event rows of the app's own calendar and deletes those whose title equals the
     * given one exactly. A null or empty title deletes nothing. The cursor is always closed in
     * finally.
     */
    public static void deleteEventsByTitle(Context context, String title) {

        if (context == null) return;

        // Events are limited to the app's calendar id, passed as a string; when no calendar
        // exists, the id passed is "-1".
        Cursor userCursor = context.getContentResolver().query(Uri.parse(eventsUri), null,
                CalendarContract.Events.CALENDAR_ID + " = ?", new String[]{String.valueOf(queryCalendarId(context))}, null);
        if (userCursor == null) { //查询返回空值
            return;
        }
        try {
            int count = userCursor.getCount();
            // 删除所有标题相同的事件
            if (count > 0) {
                userCursor.moveToFirst();
                // Walks every returned row and compares each title against the requested one.
                while (!userCursor.isAfterLast()) {
                    @SuppressLint("Range") String titleItem = userCursor.getString(userCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    if (!TextUtils.isEmpty(title) && title.equals(titleItem)) {
                        int eventId = userCursor.getInt(userCursor.getColumnIndex(CalendarContract.Events._ID));
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(eventsUri), eventId);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        // Scanning stops at once if a delete reports -1, so later matching events
                        // are left in place.
                        if (rows == -1) return;
                    }
                    userCursor.moveToNext();
                }
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
    }
}
