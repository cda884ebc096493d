package org.lormetro.polarishtc.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The map of one place; the places issue brings its screen.
 */
public class MapFragmentActivity extends AppCompatActivity {
}
