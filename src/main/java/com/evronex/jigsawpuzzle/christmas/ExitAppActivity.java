/*
 * Shows an exit screen that counts down and then closes the app, unless the user goes back to the
 * main menu first. A background thread ticks once a second and posts the remaining seconds to
 * counterText on the UI thread. The back-to-menu button sets tickCount to 101, which both ends the
 * loop and stops the final exit. The exit button and the system back key close the app at once.
 */
package com.evronex.jigsawpuzzle.christmas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ExitAppActivity extends Activity
{
    //region Variables

    private TextView counterText;
    /**
     * Shared by the countdown thread and the back-to-menu button; a value of 100 or more means the
     * countdown was cancelled.
     */
    private volatile int tickCount = 0;
    private int secondsLeft = 0;

    //endregion

    //region Events Listeners

    @Override
    public void onBackPressed()
    {
        finish();
        System.exit(0);
    }

    //endregion

    //region Private Methods

    @SuppressLint("SetTextI18n")
    private void startCountdown()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Starting from secondsLeft = 4, the three ticks show 3, 2 and then 1, with the
                // singular word for the last. A tickCount of 101 ends the loop at its next check,
                // which can be up to a second later.
                while (tickCount < 3)
                {
                    // Locked, so the back button's 101 is not overwritten by a stale count.
                    synchronized (ExitAppActivity.this)
                    {
                        tickCount++;
                    }
                    secondsLeft--;

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (secondsLeft > 1)
                            {
                                counterText.setText("Exiting in  " + secondsLeft + " seconds");
                            }
                            else
                            {
                                counterText.setText("Exiting in  " + secondsLeft + " second");
                            }
                        }
                    });

                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Reached after three ticks or after a cancel; only the cancel leaves tickCount at
                // 101, so only a finished countdown closes the app.
                if (tickCount < 100)
                {
                    finish();
                    System.exit(0);
                }
            }
        }).start();
    }

    //endregion

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_app);

        Button exitButton = findViewById(R.id.exitAppButton);
        Button backButton = findViewById(R.id.backAppButton);
        counterText = findViewById(R.id.exitCounterText);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override

            public void onClick(View v)
            {
                synchronized (ExitAppActivity.this)
                {
                    tickCount = 101;
                }
                startActivity(new Intent(ExitAppActivity.this, MainMenuActivity.class));
                finish();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override

            public void onClick(View v)
            {
                finish();
                System.exit(0);
            }
        });

        counterText.setText("Wait...");
        // Must be set before startCountdown, whose first tick decrements it before showing it.
        secondsLeft = 4;
        startCountdown();
    }
}
