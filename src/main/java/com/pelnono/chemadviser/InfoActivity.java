/*
 * Only inflates the activity_info layout on creation; the screen keeps no state and handles no
 * input of its own.
 */
package com.pelnono.chemadviser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

// The Info menu's screen: the app's name and a short text about it.
public class InfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
