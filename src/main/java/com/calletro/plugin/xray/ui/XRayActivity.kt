package com.calletro.plugin.xray.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanrelix.R

/** Hosts the X-Ray screens (logging settings, tools, storages) in a DefaultViewPager. */
class XRayActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All screens come from the layout; nothing is added in code here.
        setContentView(R.layout.xray_activity)
    }
}
