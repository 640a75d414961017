package dev.pages.wakewell.twa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives a fired alarm-clock entry: opens the ringing screen, and arms a saved alarm again
 * for its next day, since an entry fires once and alarms ring daily.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Intent ring = new Intent(ctx, AlarmActivity.class);
        ring.putExtra("label", intent.getStringExtra("label"));
        ring.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(ring);

        // The timer's entry is not a saved alarm, so it finds no match and rings once.
        int id = intent.getIntExtra("id", -1);
        try {
            JSONArray l = new JSONArray(ctx.getSharedPreferences("wakewell", Context.MODE_PRIVATE)
                    .getString("alarms", "[]"));
            for (int k = 0; k < l.length(); k++) {
                JSONObject a = l.optJSONObject(k);
                if (a != null && a.optInt("id") == id) MainActivity.schedule(ctx, a);
            }
        } catch (Exception ignored) {}
    }
}
