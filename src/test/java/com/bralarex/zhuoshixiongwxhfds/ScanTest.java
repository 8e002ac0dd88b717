/*
 * Robolectric tests that drive the backup scan, either from the home page or by launching
 * ScanBackupActivity directly, and check the screen it leads to: the backup list, an error page
 * with a given code, the limited-access screen, the scan result screen or root-mode analysis.
 * scan() grants storage access, launches the scan, waits until it finishes and pops the intent it
 * started, and assertErrorPage checks that intent. The tests share the application object app and
 * the server, and they change them in place: maker, su command, installed packages, and whether
 * the server runs. Within one test each step depends on the packages installed before it.
 */
package com.bralarex.zhuoshixiongwxhfds;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.os.Environment;
import android.widget.ListView;
import com.bralarex.zhuoshixiongwxhfds.Activities.AnalysisDataActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.ErrorPageActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.HomePage;
import com.bralarex.zhuoshixiongwxhfds.Activities.LimitedAccessActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.LocalBackupSelectActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.ScanBackupActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.ScanBackupResultActivity;
import com.bralarex.zhuoshixiongwxhfds.Data.LocalBackupInfo;
import com.bralarex.zhuoshixiongwxhfds.Utils.RootUtil;
import com.bralarex.zhuoshixiongwxhfds.Utils.Utils;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {
    /** Runs the scan on a phone that granted storage access and returns the screen it lands on. */
    private Intent scan() throws InterruptedException {
        // Storage access is granted before launch; without it the activity asks for permission
        // instead of scanning, as deniedStorageAccessLeadsToTheSettings shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScanBackupActivity scan = launch(ScanBackupActivity.class);
        waitFor(scan::isFinishing);
        // getNextStartedActivity removes the intent from the queue, so each scan() call returns
        // the screen of its own run, or null if nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertErrorPage(Intent landed, int code) {
        assertEquals(ErrorPageActivity.class.getName(), landed.getComponent().getClassName());
        // The -1 default makes a missing ErrorCode extra fail the check, unless an error code
        // itself equals -1.
        assertEquals(code, landed.getIntExtra("ErrorCode", -1));
    }

    @Test
    public void scanFromTheHomePageListsBothBackups() throws Exception {
        // Registers 1,000,000 blocks with 500,000 free and available, so the scan starts at once;
        // lowSpaceAsksBeforeScanning registers only 100 and gets a dialog instead.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        File plain = backup("plain", false);
        backup("locked", true);
        install("com.tencent.mm", "7.0.0");
        HomePage home = launch(HomePage.class);
        home.startScanBackup();
        Intent scanIntent = nextStarted(ScanBackupActivity.class);
        // Granted after the home page queued the scan intent but before that intent is launched,
        // which is when the activity checks access.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScanBackupActivity scan = launch(ScanBackupActivity.class, scanIntent);
        waitFor(scan::isFinishing);
        LocalBackupSelectActivity select = launch(LocalBackupSelectActivity.class, nextStarted(LocalBackupSelectActivity.class));

        ListView list = select.findViewById(R.id.backup_infos_listview);
        // The test expects the backup made with true in row 0 and the plain one in row 1.
        assertEquals(2, list.getAdapter().getCount());
        android.view.View lockedRow = list.getAdapter().getView(0, null, list);
        android.view.View plainRow = list.getAdapter().getView(1, null, list);
        // The pattern has two spaces between date and time, and the row text must match it
        // exactly.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss").format(new Date(plain.lastModified())), text(plainRow.findViewById(R.id.bakinfo_date_textview)));
        // Sums the length of every regular file under the backup folder, at any depth, so the row
        // must show the size of the whole tree formatted by formatSize, not the length of the
        // folder entry.
        long bytes = java.nio.file.Files.walk(plain.toPath()).filter(java.nio.file.Files::isRegularFile).mapToLong(path -> path.toFile().length()).sum();
        assertEquals(Utils.INSTANCE.formatSize(bytes), text(plainRow.findViewById(R.id.bakinfo_size_textview)));
        assertEquals(android.view.View.VISIBLE, lockedRow.findViewById(R.id.bakinfo_lock_imageview).getVisibility());
        // INVISIBLE rather than GONE, so a plain row keeps the space of the lock icon.
        assertEquals(android.view.View.INVISIBLE, plainRow.findViewById(R.id.bakinfo_lock_imageview).getVisibility());

        list.performItemClick(lockedRow, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A click on the locked row only shows a dialog; no screen may start.
        assertNull(shadowOf(app).getNextStartedActivity());
        list.performItemClick(plainRow, 1, 1);
        Intent analysis = nextStarted(AnalysisDataActivity.class);
        assertEquals(plain.getPath(), ((LocalBackupInfo) analysis.getSerializableExtra("localBackupInfo")).getPath());
        // selectIndex carries the clicked position, 1 here.
        assertEquals(1, analysis.getIntExtra("selectIndex", -1));

        select.findViewById(R.id.newBackupButton).performClick();
        nextStarted(com.bralarex.zhuoshixiongwxhfds.Activities.BackupUserGuideActivity.class);
        assertTrue(select.isFinishing());
        RootUtil.INSTANCE.setSuCommand("su");
        LocalBackupSelectActivity rooted = launch(LocalBackupSelectActivity.class);
        rooted.findViewById(R.id.newBackupButton).performClick();
        assertTrue(nextStarted(AnalysisDataActivity.class).getBooleanExtra("RootMode", false));
    }

    @Test
    public void withoutAWechatBackupTheScanGoesWhereThePhonesStateCallsFor() throws Exception {
        assertErrorPage(scan(), ErrorPageActivity.Companion.getErrorWechatNotInstall());
        install("com.tencent.mm", "7.0.0");
        // With WeChat present but the maker not yet set to HUA_WEI, the scan asks for root.
        assertErrorPage(scan(), ErrorPageActivity.Companion.getErrorNeedRoot());
        app.setManufacture(MobilePhoneManufacture.HUA_WEI);
        assertErrorPage(scan(), ErrorPageActivity.Companion.getErrorBackupAppNotExist());
        install("com.huawei.KoBackup", "9.0.1");
        assertErrorPage(scan(), ErrorPageActivity.Companion.getErrorBackupAppVersionNotMatch());
        install("com.huawei.KoBackup", "10.0.0");
        // Both 9.0.1 and 10.0.0 are refused while 8.3.300 below is accepted, so the version check
        // is more than a lower bound.
        assertErrorPage(scan(), ErrorPageActivity.Companion.getErrorBackupAppVersionNotMatch());
        install("com.huawei.KoBackup", "8.3.300");
        // No backup was made in this test, so an accepted setup lands on the scan result screen.
        ScanBackupResultActivity none = launch(ScanBackupResultActivity.class, scan());
        none.findViewById(R.id.newBackupButton).performClick();
        nextStarted(com.bralarex.zhuoshixiongwxhfds.Activities.BackupUserGuideActivity.class);
        assertTrue(none.isFinishing());
        app.setManufacture(MobilePhoneManufacture.OTHER);
        RootUtil.INSTANCE.setSuCommand("su");
        Intent rootMode = scan();
        assertTrue(app.isRootDevice());
        assertEquals(AnalysisDataActivity.class.getName(), rootMode.getComponent().getClassName());
        assertTrue(rootMode.getBooleanExtra("RootMode", false));
    }

    @Test
    public void withoutTheServerTheScanShowsTheNetworkError() throws Exception {
        backup("plain", false);
        server.stop();
        // WeChat is never installed in this test, yet the network error is expected.
        assertErrorPage(scan(), ErrorPageActivity.Companion.getErrorNetworkDisconnect());
    }

    @Test
    public void deniedStorageAccessLeadsToTheSettings() {
        ScanBackupActivity scan = launch(ScanBackupActivity.class);
        String[] asked = shadowOf(scan).getLastRequestedPermission().requestedPermissions;
        // Replies to the request the activity made on launch, with request code 112 and a denial.
        scan.onRequestPermissionsResult(112, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scan.isFinishing());
        LimitedAccessActivity limited = launch(LimitedAccessActivity.class, nextStarted(LimitedAccessActivity.class));
        limited.findViewById(R.id.allowAccessButton).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent opens the details page of this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void lowSpaceAsksBeforeScanning() {
        // Only 100 of 1,000,000 blocks are free, which makes the home page ask before scanning.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 100, 100);
        HomePage home = launch(HomePage.class);
        home.startScanBackup();
        // The dialog is the support-library AlertDialog, not the android.app one imported above.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(app).getNextStartedActivity());
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the click posted before the started screen is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        nextStarted(ScanBackupActivity.class);
    }
}
