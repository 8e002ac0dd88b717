/*
 * Tests the home screen: its bundled web page and JavaScript bridge, the side drawer and its menu,
 * the one-time prompt about saved history, the upgrade check against the stub server, and the
 * feedback page opened from the menu. Storage figures come from Robolectric's StatFs shadow.
 * Background tasks are awaited by polling their status, and then the main looper is run so their
 * results reach the screen.
 */
package com.bralarex.zhuoshixiongwxhfds;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.ListView;
import com.bralarex.zhuoshixiongwxhfds.Activities.AboutUsActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.AnalysisHistoryRecordActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.AppLockActivities.AppLockUpdatePasswordActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.CommonJSPageActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.ContactUsActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.DeviceInfoActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.HelpActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.HomePage;
import com.bralarex.zhuoshixiongwxhfds.Activities.HomePageJSObject;
import com.bralarex.zhuoshixiongwxhfds.Activities.PCConnectNoticeActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.ScanBackupActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.CommonJSPageInitPara;
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.AnalysisHistoryHelper;
import android.app.Dialog;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class HomePageTest extends AppTestBase {
    @Test
    public void homePageShowsTheDrawerAndThePageWithItsBridge() {
        // The data folder gets 1,000,000 blocks with 250,000 free. With the shadow's 4096-byte
        // blocks that is 1,024,000,000 free bytes, or 976 MB in 1024 × 1024 units rounded down,
        // and the 750,000 used blocks give the 75.0 percentage below.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 250000, 250000);
        HomePage home = launch(HomePage.class);
        WebView page = home.findViewById(R.id.home_page_webview);
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
        // The bridge is read from the web view's registered interfaces under the name the page's
        // script uses.
        HomePageJSObject bridge = (HomePageJSObject) shadowOf(page).getJavascriptInterface("HomePageAndroidJSInterface");
        assertEquals(android.os.Build.MODEL, bridge.GetDeviceModelString());
        assertEquals("976MB", bridge.GetDeviceStorageFreeSpace());
        assertEquals("75.0", bridge.GetStoragePercentage());

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        bridge.openNavView();
        // Nothing draws under Robolectric, so the drawer's slide is driven by hand: 20 steps of 50
        // ms of looper time, each followed by computeScroll, about one second in all, lets the
        // open animation finish.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        bridge.goContactUs();
        nextStarted(ContactUsActivity.class);
        bridge.noticeConnectToPC("连接电脑检测");
        // The title passed through the bridge should reach the started screen's toolbar, so the
        // intent is launched to check it.
        PCConnectNoticeActivity notice = launch(PCConnectNoticeActivity.class, nextStarted(PCConnectNoticeActivity.class));
        assertEquals("连接电脑检测", text(notice, R.id.toolbar_title));
        bridge.StartScan();
        nextStarted(ScanBackupActivity.class);
        home.findViewById(R.id.home_contact_img_view).performClick();
        nextStarted(ContactUsActivity.class);

        ListView menu = home.findViewById(R.id.lst_menu_items);
        // The menu rows in order; the count check ties the menu's length to this array, so adding
        // a row means updating both.
        Class<?>[] opened = {DeviceInfoActivity.class, HelpActivity.class, AnalysisHistoryRecordActivity.class,
                AppLockUpdatePasswordActivity.class, CommonJSPageActivity.class, AboutUsActivity.class};
        assertEquals(opened.length, menu.getAdapter().getCount());
        for (int i = 0; i < opened.length; i++) {
            // A real row view is passed so the click handler sees the same view a tap would give
            // it.
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            assertEquals(opened[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void historyPromptShowsOnceWhileTheFlagIsSet() {
        HomePage first = launch(HomePage.class);
        // An empty history gives 0.
        assertEquals(0, first.checkAnalysisHistory());
        AnalysisHistoryHelper.Companion.getInstance(app).getWritableDatabase()
                .execSQL("INSERT INTO AnalysisHistory(name, size, cachePath, mainDB, iThmb) VALUES ('r', '1KB', '', '', '')");
        // The prompt needs both a history row and this flag set.
        app.setShouldNotifyUserAnalysisHistory(true);
        launch(HomePage.class);
        android.support.v7.app.AlertDialog prompt = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Showing the prompt clears the flag, so it cannot appear again by itself.
        assertFalse(app.getShouldNotifyUserAnalysisHistory());
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The button click is handled through the looper, so the looper runs before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted(AnalysisHistoryRecordActivity.class);
        prompt.dismiss();
        launch(HomePage.class);
        // The third launch shows no new dialog: the latest dialog is still the old prompt.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
    }

    /**
     * Swaps in a server reporting the given version, launches home and waits for its upgrade task
     * to finish. It then runs the looper so any dialog from the task's result gets shown. It
     * returns the latest dialog, or null if none has been shown in this test.
     */
    private Dialog upgradeOffer(String serverVersion) throws Exception {
        server.stop();
        server = new com.bralarex.zhuoshixiongwxhfds.stubs.StubServer(serverVersion);
        app.setServerDomain(server.address);
        HomePage home = launch(HomePage.class);
        waitFor(() -> home.getUpgradeTask().getStatus() == android.os.AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void upgradeIsOfferedOnlyWhenTheServerHasANewerVersion() throws Exception {
        // A server version equal to or older than the app's 1.0.0 shows nothing; 1.0.10 is newer
        // and gets the offer.
        assertNull(upgradeOffer("1.0.0"));
        assertNull(upgradeOffer("0.9.12"));
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) upgradeOffer("1.0.10");
        assertEquals("是否下载新版本？", text(offer.findViewById(android.R.id.message)));
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link is built from the server address and the offered version.
        assertEquals(server.address + "/download/1.0.10.apk", download.getDataString());
        offer.dismiss();
        server.stop();
        HomePage offline = launch(HomePage.class);
        waitFor(() -> offline.getUpgradeTask().getStatus() == android.os.AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        // With the server stopped the task still finishes, and the only dialog is the dismissed
        // offer, so an unreachable server shows no new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackPageGetsItsBridgeWhichToastsAndCloses() throws Exception {
        HomePage home = launch(HomePage.class);
        ListView menu = home.findViewById(R.id.lst_menu_items);
        // Row 4 of the menu is the feedback page.
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
        CommonJSPageActivity feedback = launch(CommonJSPageActivity.class, nextStarted(CommonJSPageActivity.class));
        WebView page = feedback.findViewById(R.id.common_webview);
        // The feedback page loads from the stub server, and its app-info bridge reports the app's
        // version.
        assertEquals(server.address + "/feedback-native.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("1.0.0", ((com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.AppInfoJSObject)
                shadowOf(page).getJavascriptInterface("AppInfoJSInterface")).GetAppVersion());
        assertPageNavigation(feedback);
        com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.FeedBackJSObject bridge =
                (com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.FeedBackJSObject) shadowOf(page).getJavascriptInterface("FeedBackAndroidJSInterface");
        bridge.FinishFeedBack("感谢您的反馈");
        shadowOf(Looper.getMainLooper()).idle();
        // The thank-you text appears in the app's own toast layout, and finishing feedback also
        // closes the page.
        assertEquals("感谢您的反馈", text(org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.toast_notice)));
        assertTrue(feedback.isFinishing());
    }
}
