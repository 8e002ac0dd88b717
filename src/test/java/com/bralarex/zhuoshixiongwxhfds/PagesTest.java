/*
 * Tests the smaller screens one by one. These are device info with its storage and IMEI rows, the
 * help screen's guides, about-us, the contact page's bridge, the maker-specific backup guide, the
 * error page for each error code, and the app's own toast and alert. Pages that open web content
 * are checked by the URL they load or pass on in their intent. Outside actions are checked by the
 * intent the app started, read from the shadow application.
 */
package com.bralarex.zhuoshixiongwxhfds;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import com.bralarex.zhuoshixiongwxhfds.Activities.AboutUsActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.BackupUserGuideActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.ContactUsActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.DeviceInfoActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.ErrorPageActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.HelpActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.ToolbarJSPageActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.CommonJSPageInitPara;
import com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.ContactUsJSObject;
import com.bralarex.zhuoshixiongwxhfds.CustomView.BralarexToast;
import com.bralarex.zhuoshixiongwxhfds.CustomView.CustomerAlert;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTestBase {
    /**
     * Flattens each device-info row into label:value so whole rows can be compared as strings.
     */
    private static List<String> rows(DeviceInfoActivity info) {
        ListView list = info.findViewById(R.id.dev_info_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row.findViewById(R.id.dev_info_label)) + ":" + text(row.findViewById(R.id.dev_info_value)));
        }
        return rows;
    }

    private String openedUrl(Class<? extends android.app.Activity> page) {
        Intent intent = nextStarted(page);
        // Screens that open a web page pass its address inside a CommonJSPageInitPara extra named
        // initPara, not as intent data.
        return ((CommonJSPageInitPara) intent.getSerializableExtra("initPara")).getLoadUrl();
    }

    @Test
    public void deviceInfoShowsSevenRowsAndTheImeiOnceAllowed() {
        // Data storage gets 1,000,000 blocks with 250,000 free; external storage gets 2,000,000
        // with 1,000,000 free. With 4096-byte blocks that is about 2.9 of 3.8 GiB used and 3.8 of
        // 7.6 GiB used, which, rounded down, are the (2GB)/(3GB) and (3GB)/(7GB) rows below.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 250000, 250000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1000000, 1000000);
        // The device id is set up front, but the row shows it only once the phone-state permission
        // is granted.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("865166020000001");
        DeviceInfoActivity info = launch(DeviceInfoActivity.class);
        List<String> rows = rows(info);
        assertEquals(7, rows.size());
        assertEquals("型号:" + android.os.Build.MODEL, rows.get(1));
        // Without the permission the IMEI row shows the unknown label.
        assertEquals("IMEI:未知", rows.get(3));
        assertEquals("机身存储:(2GB)/(3GB)", rows.get(5));
        assertEquals("内置存储卡:(3GB)/(7GB)", rows.get(6));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Granting alone does not refresh the screen; the result callback with request code 1
        // does. A fresh launch then shows the id directly, since the permission now holds.
        info.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("IMEI:865166020000001", rows(info).get(3));
        assertEquals("IMEI:865166020000001", rows(launch(DeviceInfoActivity.class)).get(3));
    }

    @Test
    public void helpOpensTheExportGuideAndTheMakersBackupGuide() {
        HelpActivity help = launch(HelpActivity.class);
        help.findViewById(R.id.exportUserGuideLayout).performClick();
        Intent export = nextStarted(ToolbarJSPageActivity.class);
        ToolbarJSPageActivity page = launch(ToolbarJSPageActivity.class, export);
        assertEquals("导出教程", text(page, R.id.toolbar_title));
        assertEquals(server.address + "/toturial/daochu-toturial.html", shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
        assertPageNavigation(page);

        help.findViewById(R.id.backupUserGuideLayout).performClick();
        // With the default OTHER maker the backup guide starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        app.setManufacture(MobilePhoneManufacture.OPPO);
        help.findViewById(R.id.backupUserGuideLayout).performClick();
        // Setting a maker picks that maker's tutorial page on the stub server.
        assertEquals(server.address + "/toturial/oppo-toturial.html", openedUrl(ToolbarJSPageActivity.class));
    }

    @Test
    public void aboutUsShowsTheVersionAndTheAgreement() {
        AboutUsActivity about = launch(AboutUsActivity.class);
        // The version label is the app version prefixed with V.
        assertEquals("V1.0.0", text(about, R.id.appVersionTextView));
        about.findViewById(R.id.user_agreement_clickable).performClick();
        assertEquals(server.address + "/agreement.html", openedUrl(ToolbarJSPageActivity.class));
    }

    @Test
    public void contactPageDialsAndOpensQqOrSaysItIsMissing() {
        ContactUsActivity contact = launch(ContactUsActivity.class);
        WebView page = contact.findViewById(R.id.contact_us_webview);
        assertEquals(server.address + "/contact.html", shadowOf(page).getLastLoadedUrl());
        // The contact page registers its bridge under the same name as the home page's bridge.
        ContactUsJSObject bridge = (ContactUsJSObject) shadowOf(page).getJavascriptInterface("HomePageAndroidJSInterface");
        bridge.MakePhoneCall();
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        bridge.MakeQQMessage();
        // While the client package is not installed, a toast says so and no intent is started.
        assertEquals("您的手机暂未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        install("com.tencent.mobileqq", "8.0");
        bridge.MakeQQMessage();
        // Once the package is installed, the bridge opens a chat through the mqqwpa URI scheme.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat"));
        bridge.OpenZhuoshixiongHomePage();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void backupGuideShowsTheMakersPageAndStartsItsBackupApp() {
        app.setManufacture(MobilePhoneManufacture.XIAO_MI);
        BackupUserGuideActivity guide = launch(BackupUserGuideActivity.class);
        assertEquals(server.address + "/toturial/xiaomi-toturial.html", shadowOf((WebView) guide.findViewById(R.id.user_guide_webview)).getLastLoadedUrl());
        guide.findViewById(R.id.backupButton).performClick();
        // Each maker gets its own backup app: a named activity for one maker, a launch by package
        // for another.
        assertEquals(new ComponentName("com.miui.backup", "com.miui.backup.BackupActivity"), shadowOf(app).getNextStartedActivity().getComponent());
        app.setManufacture(MobilePhoneManufacture.HUA_WEI);
        app.launchSystemBackupApp();
        assertEquals("com.huawei.KoBackup", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        app.setManufacture(MobilePhoneManufacture.OTHER);
        // With no known maker the guide closes itself at once, and launching a backup app shows a
        // toast and starts nothing.
        assertTrue(launch(BackupUserGuideActivity.class).isFinishing());
        app.launchSystemBackupApp();
        assertEquals("不支持的设备类型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void errorPageShowsEachCodesTextAndPicture() {
        // Each row holds an error code, the expected message and the expected picture; two codes
        // share the no-app picture and two share the no-network picture.
        int[][] cases = {
                {ErrorPageActivity.Companion.getErrorNeedRoot(), R.string.error_notice_root, R.drawable.errorstates_icon_root},
                {ErrorPageActivity.Companion.getErrorBackupAppVersionNotMatch(), R.string.error_backup_app_version_not_match, R.drawable.errorstates_icon_unmatched},
                {ErrorPageActivity.Companion.getErrorBackupAppNotExist(), R.string.error_backup_app_not_exist, R.drawable.errorstates_icon_noapp},
                {ErrorPageActivity.Companion.getErrorWechatNotInstall(), R.string.error_notice_wechat_not_install, R.drawable.errorstates_icon_noapp},
                {ErrorPageActivity.Companion.getErrorNetworkDisconnect(), R.string.error_network_disconnect, R.drawable.errorstates_icon_nonetwork},
                {ErrorPageActivity.Companion.getErrorAnaysisDataError(), R.string.error_analysis_data_error, R.drawable.errorstates_icon_nonetwork}};
        AboutUsActivity from = launch(AboutUsActivity.class);
        for (int[] errorCase : cases) {
            // Each code is sent from an ordinary screen, and the started intent is launched to
            // read the page it builds.
            ErrorPageActivity.Companion.goErrorPage(errorCase[0], from);
            ErrorPageActivity page = launch(ErrorPageActivity.class, nextStarted(ErrorPageActivity.class));
            assertEquals(app.getString(errorCase[1]), text(page, R.id.error_msg_textview));
            assertEquals(errorCase[2], shadowOf(((ImageView) page.findViewById(R.id.error_state_imgview)).getDrawable()).getCreatedFromResId());
        }
        ErrorPageActivity.Companion.goErrorPage(ErrorPageActivity.Companion.getErrorOK(), from);
        // The OK code shows no error page; the screen finishes as soon as it starts.
        assertTrue(launch(ErrorPageActivity.class, nextStarted(ErrorPageActivity.class)).isFinishing());
    }

    @Test
    public void toastAndAlertShowTheirMessage() {
        AboutUsActivity screen = launch(AboutUsActivity.class);
        // Passing true gives a long toast, shown in the app's own layout rather than as plain
        // toast text.
        new BralarexToast(screen).show("已复制", true);
        assertEquals("已复制", text(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_notice)));
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // The first string is the message and the second the title, as the checks below confirm.
        CustomerAlert alert = new CustomerAlert(screen, "备份已加密", "提示");
        alert.show();
        assertEquals("备份已加密", text(alert.findViewById(android.R.id.message)));
        assertEquals("提示", text(alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)));
    }
}
