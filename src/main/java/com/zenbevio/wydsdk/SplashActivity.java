/*
 * Shows a splash screen for one second, then starts FxUnityPlayerActivity and finishes. When it is
 * launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT set, it finishes at once without starting anything.
 */
package com.zenbevio.wydsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity{
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();

        }else{
            final Timer timer = new Timer();
            // Runs on the Timer's background thread after 1000 ms. Cancelling both the task and
            // the timer ends that thread once the game activity has been started.
            timer.schedule(new TimerTask() {
                public void run() {
                    Intent intent = new Intent(SplashActivity.this,FxUnityPlayerActivity.class);
                    startActivity(intent);
                    finish();
                    this.cancel();
                    timer.cancel();
                }
            }, 1000);
        }
    }
}
