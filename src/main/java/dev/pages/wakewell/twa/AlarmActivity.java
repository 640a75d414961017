/*
 * Rings an alarm in full screen. onCreate draws the label and a Stop button, then starts a looping
 * alarm-stream sound and a repeating vibration. Stop finishes the activity, and onDestroy stops
 * and releases both. The player and vibrator fields carry them from onCreate to onDestroy. Any
 * failure in sound or vibration is swallowed so the screen still appears.
 */
package dev.pages.wakewell.twa;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-screen alarm - shows over the lock screen, loops the phone's own alarm
 * sound, vibrates, with one big Stop button.
 */
public class AlarmActivity extends Activity {

    /**
     * Stays null if creation throws early. It can also be set without ever having started, which
     * onDestroy allows for.
     */
    private MediaPlayer player;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Wake the screen and draw over the lock screen. */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Comes from the starting intent's "label" extra; when it is absent the heading reads
        // "Alarm".
        String label = getIntent().getStringExtra("label");
        LinearLayout root = Ui.column(this);
        root.setBackgroundColor(MainActivity.NAVY);
        root.setPadding(32, 120, 32, 32);

        TextView big = Ui.tv(this, "\u23F0 " + (label == null ? "Alarm" : label),
                26, 0xFFFFFFFF, true);
        big.setGravity(Gravity.CENTER);
        root.addView(big);

        Button stop = Ui.btn(this, "Stop", MainActivity.GOLD, MainActivity.NAVY);
        // Finishing leads to onDestroy, which is what silences the sound and vibration.
        stop.setOnClickListener(v -> finish());
        root.addView(stop, Ui.wrapM(this, 24));
        setContentView(root);

        /* Alarm sound, looping until stopped. */
        try {
            Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // Falls back to the default ringtone when no default alarm sound is set.
            if (tone == null) tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            player = new MediaPlayer();
            player.setDataSource(this, tone);
            // The stream type is set before prepare so that playback follows the alarm volume
            // rather than media volume.
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception ignored) {}

        try {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // The pattern waits 0 ms, vibrates 600 ms, pauses 300 ms and vibrates 600 ms again.
            // Repeat index 0 loops it from the start until cancel is called.
            if (vibrator != null) vibrator.vibrate(new long[]{0, 600, 300, 600}, 0); /* repeat */
        } catch (Exception ignored) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop() throws when the tone never prepared; release() still frees the player.
        try { if (player != null) player.stop(); } catch (Exception ignored) {}
        if (player != null) player.release();
        try { if (vibrator != null) vibrator.cancel(); } catch (Exception ignored) {}
    }
}
