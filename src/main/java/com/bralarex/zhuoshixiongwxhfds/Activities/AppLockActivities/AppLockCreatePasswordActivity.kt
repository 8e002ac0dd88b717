/*
 * Drives a four-digit app-lock screen that creates, confirms, changes, removes or checks a numeric
 * password kept in shared preferences. Taps on a twelve-slot grid keypad feed updatePassword,
 * which grows or shrinks the entered digit list, redraws four indicator images and, on the fourth
 * digit, hands over to passwordOnChange. That method acts on activityMode, which switchActMode
 * sets while also clearing the entry and changing the title; new-password mode leads on to confirm
 * mode, and update mode leads on to new-password mode. The adapter draws each slot from keyList,
 * whose last entry the activity switches between a disabled and an active delete key.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities.AppLockActivities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bralarex.zhuoshixiongwxhfds.Activities.ContactUsActivity
import com.bralarex.zhuoshixiongwxhfds.R

class AppLockCreatePasswordActivity : AppCompatActivity() {


    /**
     * Slots 0 to 8 hold 1 to 9, slot 9 is a blank spacer, slot 10 is 0, and slot 11 is the delete
     * key: "|" while nothing is entered and "<" once at least one digit is.
     */
    val keyList = arrayOf("1","2","3","4","5","6","7","8","9"," ","0","|")
    lateinit var keyboardAdapter : NumericalKeyboardAdapter
    /**
     * Digits entered so far, one string per digit, in the order they were tapped.
     */
    var password = ArrayList<String>()
    /**
     * Copy of the first entry made in new-password mode, which the confirm step compares against.
     */
    var passwordConfirm = ArrayList<String>()

    /**
     * Holds one of the ACT_MODE_ values; passwordOnChange and onKeyDown branch on it.
     */
    var activityMode = 0

    companion object {
        // Activity Mode
        val ACT_MODE_NEW_PASSWORD = 0
        val ACT_MODE_UPDATE_PASSWORD = 1
        val ACT_MODE_CHECK_PASSWORD = 2
        val ACT_MODE_CONFIRM_PASSWORD = 3
        val ACT_MODE_REMOVE_PASSWORD = 4

        // Shared preference
        val AppLockPreference = "AppLockPref"
        val AppLockEnableKey = "AppLockEnable"
        val AppLockPasswordKey = "AppLockPassword"
    }


    /**
     * The keypad adapter is built before switchActMode runs, because every branch of that method
     * calls clearPassword, which notifies the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_app_lock_create_password)

        keyboardAdapter = NumericalKeyboardAdapter(keyList, this.applicationContext)
        findViewById<GridView>(R.id.password_keyboard).adapter = keyboardAdapter

        // Swallow move events so the keyboard grid does not scroll
        findViewById<GridView>(R.id.password_keyboard).setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_MOVE) {
                true
            } else {
                // Down and up events are not consumed, so the grid still reports item clicks.
                false
            }
        }


        findViewById<GridView>(R.id.password_keyboard).setOnItemClickListener( object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spacer and the disabled delete key do nothing, so only digits and an active
                // "<" reach updatePassword.
                when(keyList[position]) {
                    " " -> return;
                    "|" -> return;
                    else -> {}
                }
                updatePassword(position)
            }
        })

        // Switch to different password mode
        activityMode = intent.getIntExtra("ActivityMode", ACT_MODE_NEW_PASSWORD)
        // Without an "ActivityMode" extra, the screen starts in new-password mode.
        switchActMode(activityMode)

    }

    /**
     * Each branch clears the entry first, so every mode starts with no digits entered. The remove
     * mode reuses the update title.
     */
    private fun switchActMode(mode : Int) {
        activityMode = mode
        if (mode == ACT_MODE_CONFIRM_PASSWORD) {
            clearPassword()
            findViewById<TextView>(R.id.newPassWord).text = getString(R.string.software_lock_confirm_password)
            findViewById<TextView>(R.id.forget_password_textview).visibility = View.INVISIBLE
        }
        else if (mode == ACT_MODE_NEW_PASSWORD) {
            clearPassword()
            findViewById<TextView>(R.id.newPassWord).text = getString(R.string.software_lock_new_password)
            findViewById<TextView>(R.id.forget_password_textview).visibility = View.INVISIBLE
        }
        else if (mode == ACT_MODE_UPDATE_PASSWORD) {
            clearPassword()
            findViewById<TextView>(R.id.newPassWord).text = getString(R.string.update_software_lock_password)
            findViewById<TextView>(R.id.forget_password_textview).visibility = View.INVISIBLE
        }
        else if (mode == ACT_MODE_REMOVE_PASSWORD) {
            clearPassword()
            findViewById<TextView>(R.id.newPassWord).text = getString(R.string.update_software_lock_password)
            findViewById<TextView>(R.id.forget_password_textview).visibility = View.INVISIBLE
        }
        else if (mode == ACT_MODE_CHECK_PASSWORD) {
            // Only the check mode shows the forgot-password link, which opens ContactUsActivity.
            clearPassword()
            findViewById<TextView>(R.id.newPassWord).text = getString(R.string.check_software_lock)
            findViewById<TextView>(R.id.forget_password_textview).visibility = View.VISIBLE
            findViewById<TextView>(R.id.forget_password_textview).setOnClickListener {
                val intent = Intent(this, ContactUsActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * In check mode every key press is reported as handled, so the back key cannot close the lock
     * screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // back operation disable if we are checking password
        return if(activityMode == ACT_MODE_CHECK_PASSWORD){
            true
        }else{
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Example: tapping 1 turns slot 11 into "<", and tapping 3, 5 and 7 after that reaches four
     * digits and calls passwordOnChange. Pressing "<" once all digits are gone turns the slot back
     * into "|".
     */
    private fun updatePassword(position: Int) {
        // delete password, remove last element in password list
        when(keyList[position]) {
            "<" -> {
                if (password.size > 0){
                    password.removeAt(password.size - 1)
                }
                if (password.size == 0) {
                    // Here position is the delete slot itself, so this puts the disabled marker
                    // back once the entry is empty.
                    keyList[position] = "|"
                    keyboardAdapter.notifyDataSetChanged()
                }
                updatePasswordBackground()

            }
            else -> {
                password.add(keyList[position])
                updatePasswordBackground()
                if (password.size == 1) {
                    keyList[keyList.size - 1] = "<"
                    keyboardAdapter.notifyDataSetChanged()
                }
                if(password.size == 4) {
                    passwordOnChange()
                }
            }
        }
    }

    /**
     * Fills indicator i when fewer than i+1 digits are missing. With two digits entered, images 0
     * and 1 show the round drawable and images 2 and 3 show the circle.
     */
    private fun updatePasswordBackground() {
        for(index in 0..3) {
            // The indicator views are found by composed resource name, password_bg_image_0 through
            // password_bg_image_3. A name with no view leaves img null, and the safe calls then
            // skip it.
            val imgResourceID = resources.getIdentifier("password_bg_image_" + index,
                "id", packageName)
            val img = findViewById<ImageView>(imgResourceID)

            if (index < password.size) {
                img?.setImageResource(R.drawable.software_lock_round)
            }
            else{
                img?.setImageResource(R.drawable.software_lock_circle)
            }
        }
    }

    /**
     * Resets the digits, the delete slot and the indicators together, so the keypad and the dots
     * stay in step with the list.
     */
    private fun clearPassword() {
        password.clear()
        keyList[keyList.size - 1] = "|"
        keyboardAdapter.notifyDataSetChanged()
        updatePasswordBackground()
    }

    /**
     * Called only when the fourth digit is entered.
     */
    private fun passwordOnChange() {
        if (activityMode == ACT_MODE_NEW_PASSWORD) {
            // if new password is created, go to confirm password page
            passwordConfirm = ArrayList(password)
            switchActMode(ACT_MODE_CONFIRM_PASSWORD)
        }
        else if (activityMode == ACT_MODE_CONFIRM_PASSWORD) {
            // if password cinfirmation is failed, back to new password mode
            // if confirmation is correct, save password and finish
            var confirm = true
            if ((passwordConfirm.size != password.size) and (passwordConfirm.size != 4)) {
                return
            }
            // Digit-by-digit comparison. For example, 1357 against 1358 differs at index 3, so the
            // flow goes back to new-password mode and the user must enter a new code again.
            for ((index,item) in passwordConfirm.withIndex()) {
                if(item != password[index]) {
                    confirm = false
                }
            }
            if (confirm) {
                // Open a shared preference storage to save password into local storage
                val sharedPrf = getSharedPreferences(AppLockPreference, Context.MODE_PRIVATE)
                val editor = sharedPrf.edit()
                editor.putBoolean(AppLockEnableKey, true)
                editor.apply()

                // Check if lock enable
                val enable = sharedPrf.getBoolean(AppLockEnableKey, false)
                Log.i("enable", "Lock enable:" + enable.toString())

                // password is saved in string format
                var passwdStr = ""
                for (chr in password) {
                    passwdStr += chr
                }

                // The same editor writes the password, so the enable flag and the digit string end
                // up under the same preference file.
                editor.putString(AppLockPasswordKey, passwdStr)
                editor.apply()
                finish()
            }
            else {
                switchActMode(ACT_MODE_NEW_PASSWORD)
            }

        }
        else if (activityMode == ACT_MODE_UPDATE_PASSWORD) {
            // A correct old password leads into the new-password and confirm flow, which then
            // overwrites the stored value.
            if (checkPasswordWithStoredValue()) {
                switchActMode(ACT_MODE_NEW_PASSWORD)
            }
            else {
                clearPassword()
                Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show()
            }
        }
        else if (activityMode == ACT_MODE_REMOVE_PASSWORD) {
            // Removing both keys makes checkPasswordWithStoredValue read the lock as disabled
            // afterwards.
            if (checkPasswordWithStoredValue()) {
                // Remove the stored lock settings and password
                val sharedPrf = getSharedPreferences(AppLockPreference, Context.MODE_PRIVATE)
                val editor = sharedPrf.edit()
                editor.remove(AppLockEnableKey)
                editor.remove(AppLockPasswordKey)
                editor.apply()
                finish()
            }
            else {
                clearPassword()
                Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show()
            }
        }
        else if (activityMode == ACT_MODE_CHECK_PASSWORD) {
            // Finishing is the only way to leave check mode, because onKeyDown blocks the back
            // key.
            if (checkPasswordWithStoredValue()) {
                finish()
            }
            else {
                clearPassword()
                Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads the enable flag and the stored string, then joins the entered digits (1, 2, 3, 4 gives
     * "1234") to compare with the stored string.
     */
    private fun checkPasswordWithStoredValue() : Boolean{
        val sharedPrf = getSharedPreferences(AppLockPreference, Context.MODE_PRIVATE)
        // check if password is enable
        val enable = sharedPrf.getBoolean(AppLockEnableKey, false)
        val passwd = sharedPrf.getString(AppLockPasswordKey, "")

        // join the entered password into a string
        var passwdStr = ""
        // When the lock is disabled or no password is stored, the entered digits are not joined
        // and play no part in the result.
        if ((passwd != "") and enable) {
            for (chr in password) {
                passwdStr += chr
            }
        }
        return passwdStr == passwd
    }

    /**
     * Shows one grid cell per keyList entry. It holds the array the activity changes, so a
     * notifyDataSetChanged call is enough to redraw the delete slot.
     */
    class NumericalKeyboardAdapter(var dataList : Array<String>, var ctx:Context) : BaseAdapter() {
        override fun getCount(): Int {
            return dataList.size
        }

        override fun getItemId(position: Int): Long {
            return  position.toLong()
        }

        override fun getItem(position: Int): Any {
            return dataList[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // create view
            val holder: ViewHolder
            val myView: View
            // New cells are inflated and given a ViewHolder as their tag. Recycled cells reuse the
            // holder kept in that tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                myView = View.inflate(ctx, R.layout.numerical_keyboard_item_layout, null)
                holder = ViewHolder(myView)
                myView.tag = holder
            }
            else {
                myView = convertView
                holder = myView.tag as ViewHolder
            }

            // Text and icon visibility are set per key. The spacer cell also turns off its own
            // clickability.
            when (val key = getItem(position) as String) {
                " " -> {
                    holder.numberText.visibility = View.INVISIBLE
                    holder.viewItem.isClickable = false
                }
                "<" -> {
                    Log.i("KeyboardAdapter", "delete password")
                    holder.numberText.visibility = View.INVISIBLE
                    holder.deleleImg.visibility = View.VISIBLE
                    holder.deleleImg.setImageResource(R.drawable.software_icon_delete)
                }
                "|" -> {
                    // delete function not enabled
                    holder.numberText.visibility = View.INVISIBLE
                    holder.deleleImg.visibility = View.VISIBLE
                    holder.deleleImg.setImageResource(R.drawable.software_icon_unclickable)
                }
                else ->{
                    // Digit cells only get their text set; their visibility and icon are left as
                    // they are.
                    holder.numberText.text = key
                }
            }

            // Return view
            return myView
        }

        /**
         * Keeps the text and image views of a cell, found once when the cell is inflated.
         */
        private class ViewHolder(var viewItem : View){
            var numberText = viewItem.findViewById<TextView>(R.id.keyboard_item_textview)
            var deleleImg = viewItem.findViewById<ImageView>(R.id.keyboard_item_imgview)
        }

    }

}
