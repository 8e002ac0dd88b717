/*
 * Robolectric tests for app start-up and the app lock: the splash leading to the home page,
 * passwords entered through the lock screen's GridView keypad, the lock check when the app comes
 * back to the front, changing or removing the password, and detecting the phone maker. The lock
 * state lives in the AppLockPref shared preferences, under AppLockEnable and AppLockPassword,
 * which savePassword writes directly and the lock screens write through the keypad. The int extra
 * ActivityMode chooses what a lock screen does, and the tests read the current mode and the
 * entered digits back from the activity.
 */
package com.bralarex.zhuoshixiongwxhfds;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import com.bralarex.zhuoshixiongwxhfds.Activities.AppLockActivities.AppLockCreatePasswordActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.AppLockActivities.AppLockUpdatePasswordActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.HomePage;
import com.bralarex.zhuoshixiongwxhfds.Activities.SplashActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndLockTest extends AppTestBase {
    private AppLockCreatePasswordActivity lockScreen(int mode) {
        return launch(AppLockCreatePasswordActivity.class,
                new Intent(app, AppLockCreatePasswordActivity.class).putExtra("ActivityMode", mode));
    }

    private static void type(AppLockCreatePasswordActivity lock, String digits) {
        GridView keyboard = lock.findViewById(R.id.password_keyboard);
        for (char digit : digits.toCharArray()) {
            // Maps the digits 1 to 9 to positions 0 to 8 and 0 to position 10; for example "1357"
            // clicks 0, 2, 4 and 6. Position 11 deletes, as deleteKeyRemovesTheLastDigit shows.
            int position = digit == '0' ? 10 : digit - '1';
            keyboard.performItemClick(null, position, position);
        }
    }

    private void savePassword(String password) {
        // commit writes synchronously, so the preferences are stored before the next activity
        // reads them.
        app.getSharedPreferences("AppLockPref", Context.MODE_PRIVATE).edit()
                .putBoolean("AppLockEnable", true).putString("AppLockPassword", password).commit();
    }

    @Test
    public void startShowsHomePageAfterTheSplash() {
        assertEquals("1.0.0", app.appVersionName);
        assertEquals(app.getString(R.string.app_id), app.appId);
        SplashActivity splash = launch(SplashActivity.class);
        // peek leaves the queue untouched; nothing may start before the splash delay has passed.
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        nextStarted(HomePage.class);
        // After the splash, exactly one screen starts, the home page, and the splash finishes.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void lockSavedOnThePasswordScreenIsAskedForByTheNextStart() {
        AppLockUpdatePasswordActivity settings = launch(AppLockUpdatePasswordActivity.class);
        settings.findViewById(R.id.enable_software_lock_btn).performClick();
        Intent create = nextStarted(AppLockCreatePasswordActivity.class);
        AppLockCreatePasswordActivity lock = launch(AppLockCreatePasswordActivity.class, create);
        type(lock, "1357");
        // After four digits the screen asks for confirmation; matching digits then finish it.
        assertEquals(app.getString(R.string.software_lock_confirm_password), text(lock, R.id.newPassWord));
        type(lock, "1357");
        assertTrue(lock.isFinishing());
        launch(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent check = nextStarted(AppLockCreatePasswordActivity.class);
        // With a lock saved, the splash starts the password check first and the home page after
        // it.
        nextStarted(HomePage.class);
        assertEquals(AppLockCreatePasswordActivity.Companion.getACT_MODE_CHECK_PASSWORD(), check.getIntExtra("ActivityMode", -1));
        AppLockCreatePasswordActivity checkScreen = launch(AppLockCreatePasswordActivity.class, check);
        type(checkScreen, "1357");
        assertTrue(checkScreen.isFinishing());
    }

    @Test
    public void lockShowsWhenTheAppComesBackToTheForeground() {
        savePassword("2468");
        ActivityController<HomePage> home = Robolectric.buildActivity(HomePage.class).setup();
        nextStarted(AppLockCreatePasswordActivity.class);
        home.pause().stop();
        // Leaving the app and coming back must ask for the password again, once.
        home.restart().start();
        nextStarted(AppLockCreatePasswordActivity.class);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefusedInEveryCheckingMode() {
        savePassword("2468");
        // Modes 2, 1 and 4 all check the stored password: a wrong one shows a toast, keeps the
        // screen and its mode, clears the typed digits and leaves 2468 stored.
        for (int mode : new int[]{2, 1, 4}) {
            AppLockCreatePasswordActivity lock = lockScreen(mode);
            type(lock, "1111");
            assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
            assertFalse(lock.isFinishing());
            assertEquals(mode, lock.getActivityMode());
            assertTrue(lock.getPassword().isEmpty());
        }
        assertEquals("2468", app.getSharedPreferences("AppLockPref", 0).getString("AppLockPassword", ""));
    }

    @Test
    public void confirmationThatDiffersStartsOverWithoutSaving() {
        AppLockCreatePasswordActivity lock = lockScreen(0);
        type(lock, "1234");
        type(lock, "4321");
        // Four digits move mode 0 to 3, as deleteKeyRemovesTheLastDigit shows; a confirmation that
        // differs returns to 0 and saves nothing.
        assertEquals(0, lock.getActivityMode());
        assertFalse(app.getSharedPreferences("AppLockPref", 0).contains("AppLockPassword"));
    }

    @Test
    public void updateAndRemoveNeedTheStoredPassword() {
        savePassword("2468");
        AppLockUpdatePasswordActivity settings = launch(AppLockUpdatePasswordActivity.class);
        // With a lock saved, opening the settings screen itself starts the password check, and its
        // button then reads as disabling the lock.
        nextStarted(AppLockCreatePasswordActivity.class);
        assertEquals(app.getString(R.string.disable_software_lock), text(settings, R.id.enable_software_lock_btn));

        AppLockCreatePasswordActivity update = lockScreen(1);
        // Mode 1 takes the old password first, then the new one twice, and only then stores it.
        type(update, "2468");
        type(update, "9999");
        type(update, "9999");
        assertEquals("9999", app.getSharedPreferences("AppLockPref", 0).getString("AppLockPassword", ""));

        AppLockCreatePasswordActivity remove = lockScreen(4);
        type(remove, "9999");
        assertTrue(remove.isFinishing());
        // Removing the lock deletes the AppLockEnable key, so the next start goes straight to the
        // home page.
        assertFalse(app.getSharedPreferences("AppLockPref", 0).contains("AppLockEnable"));
        launch(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        nextStarted(HomePage.class);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deleteKeyRemovesTheLastDigit() {
        AppLockCreatePasswordActivity lock = lockScreen(0);
        type(lock, "12");
        ((GridView) lock.findViewById(R.id.password_keyboard)).performItemClick(null, 11, 11);
        type(lock, "345");
        assertEquals(3, lock.getActivityMode());
        // The delete key removed the 2, so the four digits 1, 3, 4 and 5 complete the first entry
        // and move the screen to mode 3.
        assertEquals(java.util.Arrays.asList("1", "3", "4", "5"), lock.getPasswordConfirm());
    }

    @Test
    public void makerComesFromTheManufacturerOrTheBrand() {
        // Each row gives the manufacturer, the brand and the expected maker. For unknown with
        // Xiaomi the brand decides, HONOR counts as HUA_WEI, and an unlisted maker such as Google
        // gives OTHER.
        String[][] phones = {{"HUAWEI", "HONOR", "HUA_WEI"}, {"unknown", "Xiaomi", "XIAO_MI"}, {"OPPO", "oppo", "OPPO"},
                {"Meizu", "meizu", "MEI_ZU"}, {"Google", "google", "OTHER"}};
        for (String[] phone : phones) {
            org.robolectric.shadows.ShadowBuild.setManufacturer(phone[0]);
            org.robolectric.shadows.ShadowBuild.setBrand(phone[1]);
            // onCreate is run again so that the maker is detected from the new Build values.
            app.onCreate();
            assertEquals(phone[2], app.manufacture.name());
        }
    }
}
