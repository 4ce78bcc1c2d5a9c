/*
 * Declares the two orientation methods that every concrete host activity must implement.
 */
package com.calletro.ui.interfaces;

import androidx.appcompat.app.AppCompatActivity;

public abstract class HostActivityBase extends AppCompatActivity {

    public abstract void setAppOrientation(int orientation);
    public abstract void releaseOrientation();
}
