/*
 * A single activity whose scrolling body is rebuilt for three tabs: alarms, a countdown timer and
 * a stopwatch. Alarms are kept as one JSON array string under "alarms" in the "wakewell"
 * preferences, each object holding id, h, m, label and on. schedule turns one object into an
 * AlarmManager alarm-clock entry that broadcasts to AlarmReceiver, using the alarm id as the
 * PendingIntent request code, and cancel removes it by the same id. List rows refer to alarms by
 * array position and reload the array on every action. The timer reuses schedule with a fixed id,
 * and the stopwatch ticks on the shared Handler.
 */
package dev.pages.wakewell.twa;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WakeWell - alarms, timer, stopwatch. Alarms use AlarmManager alarm-clock
 * entries (exact).
 */
public class MainActivity extends Activity {

    /**
     * GOLD and NAVY are package-visible because AlarmActivity uses them too.
     */
    static final int GOLD = 0xFFC9A227;
    static final int NAVY = 0xFF12204A;
    private static final int INK = 0xFF1A1A2E;
    private static final int GREY = 0xFF6B6B7A;
    private static final int INDIGO = 0xFF4527A0;
    private static final int CREAM = 0xFFFFF8EC;

    /**
     * Set first thing in onCreate; loadAlarms and saveAlarms depend on it.
     */
    private SharedPreferences prefs;
    /**
     * The container that every screen method clears and refills; the header and banner stay
     * outside it.
     */
    private LinearLayout body;
    /**
     * Created on the main thread, so timer and stopwatch ticks run where they can touch views.
     */
    private final Handler handler = new Handler();
    /* Stopwatch */
    private boolean swRunning = false;
    /**
     * swBase is the elapsedRealtime of the last Start and swAccum is the time from earlier runs.
     * While running, elapsed equals swAccum plus now minus swBase.
     */
    private long swBase = 0, swAccum = 0;
    /**
     * Replaced each time the stopwatch screen is drawn, so swTick always writes to the visible
     * label.
     */
    private TextView swLabel;

    /**
     * Returns an empty array when nothing is stored (the "[]" default) or the string fails to
     * parse, so callers never get null. Each call parses a new copy, so edits only last if passed
     * to saveAlarms.
     */
    JSONArray loadAlarms() {
        try { return new JSONArray(prefs.getString("alarms", "[]")); } catch (Exception e) { return new JSONArray(); }
    }

    /**
     * apply writes to disk in the background, but the preferences object holds the new string at
     * once, so the next loadAlarms sees it.
     */
    void saveAlarms(JSONArray a) { prefs.edit().putString("alarms", a.toString()).apply(); }

    /** Schedule one daily alarm using the phone's exact-alarm road. */
    static void schedule(Context ctx, JSONObject alarm) {
        try {
            // getInt throws when id, h or m is missing or not numeric. The catch below swallows
            // that JSONException, so nothing is scheduled and the caller sees no error.
            int id = alarm.getInt("id");
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, alarm.getInt("h"));
            c.set(Calendar.MINUTE, alarm.getInt("m"));
            // optInt gives 0 when "s" is absent; only timer entries store a second.
            c.set(Calendar.SECOND, alarm.optInt("s"));
            c.set(Calendar.MILLISECOND, 0);
            // A time at or before now moves to tomorrow. For example, at 08:00 a 07:30 alarm is
            // set for 07:30 tomorrow, and a 09:00 alarm stays today.
            if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_YEAR, 1);

            Intent i = new Intent(ctx, AlarmReceiver.class);
            i.putExtra("id", id);
            i.putExtra("label", alarm.optString("label", "Alarm"));
            // Using the id as request code with FLAG_UPDATE_CURRENT means scheduling the same id
            // again reuses one PendingIntent with fresh extras. Setting an alarm with an equal
            // PendingIntent replaces the earlier alarm.
            PendingIntent pi = PendingIntent.getBroadcast(ctx, id, i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
            // The PendingIntent fires the receiver; tapping the alarm-clock entry opens the app.
            PendingIntent show = PendingIntent.getActivity(ctx, id,
                    new Intent(ctx, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            // Without the exact-alarm grant (API 31+) this throws a SecurityException, which
            // reaches the caller.
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(c.getTimeInMillis(), show), pi);
        } catch (JSONException ignored) {}
    }

    /**
     * Builds an intent without extras. PendingIntent matching ignores extras and compares the
     * component and request code, so this finds the entry that schedule made for the id.
     */
    static void cancel(Context ctx, int id) {
        PendingIntent pi = PendingIntent.getBroadcast(ctx, id,
                new Intent(ctx, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) ctx.getSystemService(ALARM_SERVICE)).cancel(pi);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before alarmsScreen below, which reads the stored alarms.
        prefs = getSharedPreferences("wakewell", MODE_PRIVATE);
        // Called early so that ad loads can finish before the first alarm is saved.
        Ads.init(this);

        LinearLayout root = Ui.column(this);
        root.setBackgroundColor(CREAM);

        LinearLayout header = Ui.column(this);
        header.setBackgroundColor(NAVY);
        header.setPadding((int) Ui.dp(this, 16), (int) Ui.dp(this, 14),
                (int) Ui.dp(this, 16), (int) Ui.dp(this, 10));
        header.addView(Ui.tv(this, "WakeWell", 21, 0xFFFFFFFF, true));
        header.addView(Ui.tv(this, "Alarms, timer and stopwatch that keep their word.", 13, GOLD, false));
        root.addView(header);

        ScrollView scroll = new ScrollView(this);
        body = Ui.column(this);
        body.setPadding((int) Ui.dp(this, 14), (int) Ui.dp(this, 12),
                (int) Ui.dp(this, 14), (int) Ui.dp(this, 12));
        scroll.addView(body);
        // Zero height with weight 1 gives the scroll view all leftover space, which keeps the
        // banner slot at the bottom.
        root.addView(scroll, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout banner = Ui.column(this);
        root.addView(banner);
        // The slot stays empty when no banner id is set; the returned view is not needed.
        Ads.banner(this, banner);

        setContentView(root);
        // The alarms tab is the first screen.
        alarmsScreen();
    }

    /* ---------- tabs ---------- */
    private void tabs(String active) {
        LinearLayout t = new LinearLayout(this);
        t.setOrientation(LinearLayout.HORIZONTAL);
        // Each pair is a key and a caption; a key matching active is drawn in INDIGO.
        String[][] defs = {{"alarms", "Alarms"}, {"timer", "Timer"}, {"stopwatch", "Stopwatch"}};
        for (String[] d : defs) {
            Button b = Ui.btn(this, d[1], d[0].equals(active) ? INDIGO : NAVY, 0xFFFFFFFF);
            // Copied into a final local so the click lambda can capture it.
            final String key = d[0];
            b.setOnClickListener(v -> {
                if (key.equals("alarms")) alarmsScreen();
                else if (key.equals("timer")) timerScreen();
                else stopwatchScreen();
            });
            // Width 0 with weight 1 gives the three buttons equal widths.
            t.addView(b, new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        body.addView(t, Ui.wrapM(this, 4));
    }

    /* ---------- alarms ---------- */
    private void alarmsScreen() {
        // Every screen starts by clearing body, so nothing from the previous tab remains.
        body.removeAllViews();
        tabs("alarms");

        Button add = Ui.btn(this, "+ New alarm", INDIGO, 0xFFFFFFFF);
        add.setOnClickListener(v -> editAlarm(-1));
        body.addView(add, Ui.wrapM(this, 4));

        // Read fresh on every redraw, so the rows show what was last saved.
        JSONArray list = loadAlarms();
        if (list.length() == 0) {
            body.addView(Ui.tv(this, "No alarms yet. Set your first wake-up above.",
                    14, INK, false), Ui.wrapM(this, 6));
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.optJSONObject(i);
            // Entries that are not objects are skipped, but i still counts them, so each row's idx
            // matches its position in the stored array.
            if (a == null) continue;
            LinearLayout row = Ui.column(this);
            row.setBackgroundColor(0xFFFFFFFF);
            row.setPadding((int) Ui.dp(this, 12), (int) Ui.dp(this, 10),
                    (int) Ui.dp(this, 12), (int) Ui.dp(this, 10));

            LinearLayout top = new LinearLayout(this);
            top.setOrientation(LinearLayout.HORIZONTAL);
            // Pads to two digits, so 7 and 5 read 07:05.
            TextView time = Ui.tv(this, String.format(Locale.UK, "%02d:%02d",
                    a.optInt("h"), a.optInt("m")), 26, NAVY, true);
            top.addView(time, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 2));
            Switch sw = new Switch(this);
            // A missing "on" counts as switched on.
            sw.setChecked(a.optBoolean("on", true));
            final int idx = i;
            // Reloads the array, edits the entry at idx, then schedules or cancels before saving.
            // A schedule that throws therefore leaves the stored value unchanged.
            sw.setOnCheckedChangeListener((b, on) -> {
                try {
                    JSONArray l = loadAlarms();
                    JSONObject o = l.optJSONObject(idx);
                    // If the entry at idx is gone, o is null, or if the alarm cannot be set, the
                    // exception is caught, the switch change is not saved and the list is redrawn.
                    o.put("on", on);
                    if (on) schedule(this, o); else cancel(this, o.getInt("id"));
                    saveAlarms(l);
                } catch (Exception e) {
                    Toast.makeText(this, "Could not save the alarm", Toast.LENGTH_SHORT).show();
                    alarmsScreen();
                }
            });
            top.addView(sw);
            row.addView(top);
            // The middle dot separates the label from the repeat note.
            row.addView(Ui.tv(this, a.optString("label", "Alarm") + " \u00B7 rings daily",
                    13, GREY, false));
            row.setOnClickListener(v -> editAlarm(idx));
            row.setOnLongClickListener(v -> {
                new AlertDialog.Builder(this)
                        .setTitle("Delete alarm?")
                        .setNegativeButton("Keep", null)
                        .setPositiveButton("Delete", (d, w) -> {
                            // The pending entry is cancelled first, using the id from a fresh
                            // load. A failure there is ignored so the deletion still goes ahead.
                            try { cancel(this, loadAlarms().optJSONObject(idx).getInt("id")); }
                            catch (Exception ignored) {}
                            JSONArray l = loadAlarms();
                            // Copies every entry except position idx. opt keeps each entry as
                            // stored, including entries that are not objects.
                            JSONArray out = new JSONArray();
                            for (int k = 0; k < l.length(); k++)
                                if (k != idx) out.put(l.opt(k));
                            saveAlarms(out);
                            // Redrawing renumbers the rows, so no listener keeps an index from
                            // before the deletion.
                            alarmsScreen();
                        }).show();
                return true;
            });
            body.addView(row, Ui.wrapM(this, 4));
        }
        body.addView(Ui.tv(this, "Tap an alarm to edit it. Long-press to delete. "
                + "WakeWell uses exact alarms, the same road as your phone's own clock.",
                11, GREY, false), Ui.wrapM(this, 4));
    }

    /**
     * An idx of -1 means a new alarm; otherwise it is the position in the stored array.
     */
    private void editAlarm(int idx) {
        body.removeAllViews();
        Button back = Ui.btn(this, "\u2039 Alarms", NAVY, 0xFFFFFFFF);
        back.setOnClickListener(v -> alarmsScreen());
        body.addView(back, Ui.wrapM(this, 4));

        TimePicker tp = new TimePicker(this);
        tp.setIs24HourView(true);
        EditText label = new EditText(this);
        label.setHint("Label, e.g. Wake up for work");
        if (idx >= 0) {
            JSONObject a = loadAlarms().optJSONObject(idx);
            if (a != null) {
                // Missing fields fall back to 07:00 and an empty label. When no entry exists at
                // idx, the picker keeps its own starting time.
                tp.setHour(a.optInt("h", 7));
                tp.setMinute(a.optInt("m", 0));
                label.setText(a.optString("label", ""));
            }
        } else { tp.setHour(7); tp.setMinute(0); }
        body.addView(tp, Ui.wrapM(this, 4));
        body.addView(label, Ui.wrapM(this, 4));

        Button save = Ui.btn(this, "Save alarm", INDIGO, 0xFFFFFFFF);
        save.setOnClickListener(v -> {
            try {
                JSONArray l = loadAlarms();
                JSONObject a = idx >= 0 ? l.optJSONObject(idx) : new JSONObject();
                if (a == null) a = new JSONObject();
                // New ids are the current milliseconds modulo 100,000,000, which always fits in an
                // int. For example, 1,700,000,123,456 ms gives id 123,456. Edits keep their old
                // id, so rescheduling replaces the old entry.
                if (idx < 0) a.put("id", (int) (System.currentTimeMillis() % 100000000L));
                a.put("h", tp.getHour());
                a.put("m", tp.getMinute());
                // A label that is blank after trimming is stored as "Alarm".
                a.put("label", label.getText().toString().trim().isEmpty()
                        ? "Alarm" : label.getText().toString().trim());
                // Saving always switches the alarm on.
                a.put("on", true);
                // put with an index replaces that position; put without one appends.
                if (idx >= 0) l.put(idx, a); else l.put(a);
                // The alarm is set before it is stored, so one that cannot be set is not kept.
                schedule(this, a);
                saveAlarms(l);
                // Called only after the alarm is stored and scheduled. Whether an ad was shown
                // does not matter here.
                Ads.showInterstitial(this);
                // nextRing gives the same next day as schedule for the toast. The pattern is
                // 12-hour, so 19:05 shows as 7:05 with a day-period marker.
                String when = new SimpleDateFormat("h:mm a", Locale.UK)
                        .format(new Date(nextRing(a)));
                Toast.makeText(this, "Alarm set for " + when, Toast.LENGTH_LONG).show();
                alarmsScreen();
            } catch (Exception e) {
                Toast.makeText(this, "Could not save the alarm", Toast.LENGTH_SHORT).show();
            }
        });
        body.addView(save, Ui.wrapM(this, 6));

        // Shown only on API 31 and above, where exact alarms need a settings grant. If no activity
        // handles the action, startActivity throws and the catch ignores it.
        if (Build.VERSION.SDK_INT >= 31) {
            body.addView(Ui.tv(this, "If alarms ever ring late, allow WakeWell exact "
                    + "alarms in system settings.", 12, GREY, false), Ui.wrapM(this, 4));
            Button perm = Ui.btn(this, "Open exact-alarm settings", NAVY, 0xFFFFFFFF);
            perm.setOnClickListener(v -> {
                try {
                    startActivity(new Intent(
                            "android.settings.REQUEST_SCHEDULE_EXACT_ALARM"));
                } catch (Exception ignored) {}
            });
            body.addView(perm, Ui.wrapM(this, 4));
        }
    }

    /**
     * Uses schedule's rule that a time at or before now means tomorrow, with seconds fixed at 0.
     */
    private long nextRing(JSONObject a) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, a.optInt("h"));
        c.set(Calendar.MINUTE, a.optInt("m"));
        c.set(Calendar.SECOND, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis();
    }

    /* ---------- timer ---------- */
    private void timerScreen() {
        body.removeAllViews();
        tabs("timer");
        body.addView(Ui.tv(this, "Countdown timer", 17, NAVY, true), Ui.wrapM(this, 4));
        EditText minutes = new EditText(this);
        minutes.setHint("Minutes, e.g. 10");
        minutes.setInputType(InputType.TYPE_CLASS_NUMBER);
        body.addView(minutes, Ui.wrapM(this, 4));
        final TextView readout = Ui.tv(this, "", 30, INDIGO, true);
        body.addView(readout, Ui.wrapM(this, 4));
        // endAt and tick are one-element arrays so the lambdas can change and refer to them, since
        // a lambda can only capture effectively final locals.
        final long[] endAt = {0};
        final Runnable[] tick = new Runnable[1];
        tick[0] = () -> {
            long left = endAt[0] - SystemClock.elapsedRealtime();
            // Once time runs out the readout says so and no further tick is posted.
            if (left <= 0) { readout.setText("Time up!"); return; }
            // For example, 605,400 ms left gives s = 605, which shows as 10:05.
            long s = left / 1000;
            readout.setText(String.format(Locale.UK, "%02d:%02d", s / 60, s % 60));
            // Refreshes every 250 ms so the seconds digit changes close to the real boundary.
            handler.postDelayed(tick[0], 250);
        };
        Button start = Ui.btn(this, "Start timer (rings like an alarm)", INDIGO, 0xFFFFFFFF);
        start.setOnClickListener(v -> {
            try {
                // Empty or non-numeric text throws NumberFormatException; zero or negative minutes
                // throw on the next line. Both land in the last catch with the "Type the minutes
                // first" message.
                int m = Integer.parseInt(minutes.getText().toString());
                if (m <= 0) throw new Exception();
                // 60_000L makes the product a long, so large minute counts do not overflow int.
                endAt[0] = SystemClock.elapsedRealtime() + m * 60_000L;
                /* Timer rings through the same exact-alarm road: an
                   "alarm" entry 'm' minutes from now. */
                JSONObject t = new JSONObject();
                // Every timer uses this fixed id, so starting a new timer replaces the previous
                // timer's pending entry.
                t.put("id", 777001);
                t.put("label", "Timer done");
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MINUTE, m);
                // The hour, minute and second are kept, so the entry rings with the countdown.
                // Started at 09:58:40 for 10 minutes, the entry rings at 10:08:40.
                t.put("h", c.get(Calendar.HOUR_OF_DAY));
                t.put("m", c.get(Calendar.MINUTE));
                t.put("s", c.get(Calendar.SECOND));
                // Called before the countdown starts. A SecurityException leaves the readout
                // untouched and shows the exact-alarm message.
                schedule(this, t);
                // Removes this screen's pending tick first, so restarting the timer does not run
                // two loops.
                handler.removeCallbacks(tick[0]);
                handler.post(tick[0]);
                Toast.makeText(this, "Timer running: " + m + " minutes",
                        Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                Toast.makeText(this, "Could not set the timer: allow exact alarms in system settings",
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "Type the minutes first", Toast.LENGTH_SHORT).show();
            }
        });
        body.addView(start, Ui.wrapM(this, 4));
    }

    /* ---------- stopwatch ---------- */
    private final Runnable swTick = new Runnable() {
        public void run() {
            // Returns without reposting once stopped, which ends the loop.
            if (!swRunning) return;
            long ms = swAccum + (SystemClock.elapsedRealtime() - swBase);
            // Shows minutes, seconds and tenths. For example, 83,456 ms gives 83456/60000 = 1,
            // 23456/1000 = 23 and 456/100 = 4, so the label reads 01:23.4.
            swLabel.setText(String.format(Locale.UK, "%02d:%02d.%d",
                    ms / 60000, (ms % 60000) / 1000, (ms % 1000) / 100));
            handler.postDelayed(this, 100);
        }
    };

    private void stopwatchScreen() {
        body.removeAllViews();
        tabs("stopwatch");
        body.addView(Ui.tv(this, "Stopwatch", 17, NAVY, true), Ui.wrapM(this, 4));
        // The stopwatch state lives in fields, so a running stopwatch continues across tab
        // switches and writes to this new label.
        swLabel = Ui.tv(this, "00:00.0", 34, INDIGO, true);
        body.addView(swLabel, Ui.wrapM(this, 6));
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        Button go = Ui.btn(this, "Start", INDIGO, 0xFFFFFFFF);
        go.setOnClickListener(v -> {
            // Ignored while running. Starting again keeps swAccum, so the count resumes from where
            // it stopped.
            if (!swRunning) { swRunning = true; swBase = SystemClock.elapsedRealtime(); handler.post(swTick); }
        });
        Button stop = Ui.btn(this, "Stop", NAVY, 0xFFFFFFFF);
        stop.setOnClickListener(v -> {
            // Adds the run just ended to swAccum so the next Start continues from there.
            if (swRunning) { swRunning = false; swAccum += SystemClock.elapsedRealtime() - swBase; }
        });
        Button reset = Ui.btn(this, "Reset", NAVY, 0xFFFFFFFF);
        // Also stops a running stopwatch, because swTick returns without reposting once swRunning
        // is false.
        reset.setOnClickListener(v -> { swRunning = false; swAccum = 0; swLabel.setText("00:00.0"); });
        row.addView(go, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(stop, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(reset, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        body.addView(row, Ui.wrapM(this, 4));
    }
}
