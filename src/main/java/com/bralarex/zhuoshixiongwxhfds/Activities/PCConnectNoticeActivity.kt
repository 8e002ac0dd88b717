/*
 * Notice screen whose toolbar title is the pageName extra from the caller, such as
 * HomePageJSObject.noticeConnectToPC; the back control finishes it.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.R

class PCConnectNoticeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pcconnect_notice)
        // getStringExtra returns null when the extra is absent, which leaves the title blank.
        val title = intent.getStringExtra("pageName")
        this.findViewById<TextView>(R.id.toolbar_title).text = title

        this.findViewById<LinearLayout>(R.id.nav_back).setOnClickListener {
            this.onNavigateUp()
        }
    }
    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }
}
