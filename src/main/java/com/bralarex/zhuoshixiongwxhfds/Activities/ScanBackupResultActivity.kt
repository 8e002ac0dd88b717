/*
 * Shown when the scan found no backup, offering to create one. The button opens
 * BackupUserGuideActivity and closes this screen. The back arrow and up navigation both just
 * finish it, returning to whatever lies below in the back stack.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.bralarex.zhuoshixiongwxhfds.R

import kotlinx.android.synthetic.main.activity_scan_backup_result.*

class ScanBackupResultActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_backup_result)

        toolbar_title.setText(getString(R.string.title_activity_select_backup))
        newBackupButton.setOnClickListener {
            val intent = Intent(this, BackupUserGuideActivity::class.java)
            startActivity(intent)
            finish()
        }

        nav_back.setOnClickListener { onNavigateUp() }
    }

    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }
}
