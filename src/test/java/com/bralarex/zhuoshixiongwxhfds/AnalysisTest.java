package com.bralarex.zhuoshixiongwxhfds;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import com.bralarex.zhuoshixiongwxhfds.Activities.AccountSelectActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.AnalysisDataActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.AnalysisResultActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.ChatMessageOverviewActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.ErrorPageActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.ToolbarJSPageActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.CommonJSPageInitPara;
import com.bralarex.zhuoshixiongwxhfds.Data.AnalysisConfig;
import com.bralarex.zhuoshixiongwxhfds.Data.AnalysisResultRecord;
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.AnalysisHistoryHelper;
import com.bralarex.zhuoshixiongwxhfds.Data.LocalBackupInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnalysisTest extends AppTestBase {
    /** Analyses the backup as LocalBackupSelectActivity starts it, and returns where it leads. */
    private Intent analyse(File backupFolder) throws InterruptedException {
        LocalBackupInfo info = new LocalBackupInfo();
        info.setPath(backupFolder.getPath());
        info.setWechatPath(new File(backupFolder, "com.tencent.mm").getPath());
        info.setBEncrypt(false);
        AnalysisDataActivity analysis = launch(AnalysisDataActivity.class,
                new Intent(app, AnalysisDataActivity.class).putExtra("localBackupInfo", info).putExtra("selectIndex", 0));
        waitFor(analysis::isFinishing);
        return shadowOf(app).getNextStartedActivity();
    }

    private int historyRows() {
        try (Cursor cursor = AnalysisHistoryHelper.Companion.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT count(*) FROM AnalysisHistory", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private AccountSelectActivity accounts(File backupFolder) throws InterruptedException {
        Intent accounts = analyse(backupFolder);
        assertEquals(AccountSelectActivity.class.getName(), accounts.getComponent().getClassName());
        return launch(AccountSelectActivity.class, accounts);
    }

    private AnalysisResultActivity result(AccountSelectActivity accounts, int position) {
        ListView list = accounts.findViewById(R.id.account_select_listview);
        list.performItemClick(null, position, position);
        return launch(AnalysisResultActivity.class, nextStarted(AnalysisResultActivity.class));
    }

    private static List<String> cells(AnalysisResultActivity result) {
        GridView grid = result.findViewById(R.id.analysis_result_gridview);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            cells.add(text(cell.findViewById(R.id.analysis_result_item_textView)) + "=" + text(cell.findViewById(R.id.analysis_result_item_count_textView)));
        }
        return cells;
    }

    @Test
    public void analysisAddsAHistoryRowAndListsBothAccounts() throws Exception {
        AccountSelectActivity accounts = accounts(backup("bk", false));
        assertEquals(1, historyRows());
        assertTrue(app.getShouldNotifyUserAnalysisHistory());
        AnalysisResultRecord record = accounts.analysisRecord;
        assertTrue(new File(record.getMainDBPath()).isFile());
        ListView list = accounts.findViewById(R.id.account_select_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.account_nick_name_textview)));
        }
        Collections.sort(names);
        assertEquals(List.of("bkA", "bkB"), names);
    }

    @Test
    public void aFailedAnalysisShowsItsErrorAndKeepsNoRecord() throws Exception {
        Intent landed = analyse(new File(work, "no-such-backup"));
        assertEquals(ErrorPageActivity.class.getName(), landed.getComponent().getClassName());
        assertEquals(ErrorPageActivity.Companion.getErrorAnaysisDataError(), landed.getIntExtra("ErrorCode", -1));
        assertEquals(0, historyRows());
    }

    @Test
    public void aSingleAccountOpensItsResultStraightAway() throws Exception {
        File folder = new File(work, "single");
        wechatDb(new File(folder, "com.tencent.mm"), "solo", 0);
        AccountSelectActivity accounts = launch(AccountSelectActivity.class, analyse(folder));
        assertTrue(accounts.isFinishing());
        Intent result = nextStarted(AnalysisResultActivity.class);
        assertEquals("solo", ((com.bralarex.zhuoshixiongwxhfds.Data.AccountData) result.getSerializableExtra("AccountData")).getAccountInfo().getName());
    }

    @Test
    public void resultCountsTheAccountsChatsContactsAndFiles() throws Exception {
        AccountSelectActivity accounts = accounts(backup("bk", false));
        int first = accounts.getAccountList().get(0).getAccountInfo().getName().equals("bkA") ? 0 : 1;
        AnalysisResultActivity result = result(accounts, first);
        assertEquals("bkA", text(result, R.id.analysis_result_account_textview));
        assertEquals(List.of("聊天记录=2", "联系人=2", "图片=1", "视频=0", "语音=1", "音频=0", "其他文件=2", "导出="), cells(result));

        ((GridView) result.findViewById(R.id.analysis_result_gridview)).performItemClick(null, 0, 0);
        Intent chats = nextStarted(ChatMessageOverviewActivity.class);
        assertEquals(result.analysisRecord, chats.getSerializableExtra("AnalysisRecord"));
        assertEquals(result.account, chats.getSerializableExtra("AccountData"));
    }

    @Test
    public void chatsShowTheirCountsAndExportWritesTheZip() throws Exception {
        AccountSelectActivity accounts = accounts(backup("bk", false));
        int first = accounts.getAccountList().get(0).getAccountInfo().getName().equals("bkA") ? 0 : 1;
        AnalysisResultActivity result = result(accounts, first);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(result.account.getDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("CREATE TABLE Chat_gone(id INTEGER PRIMARY KEY, isdel INTEGER)");
        db.execSQL("INSERT INTO ChatRecent(chatmd5str, contact_id) VALUES ('gone', 99)");
        db.close();
        ((GridView) result.findViewById(R.id.analysis_result_gridview)).performItemClick(null, 0, 0);
        ChatMessageOverviewActivity chats = launch(ChatMessageOverviewActivity.class, nextStarted(ChatMessageOverviewActivity.class));

        ListView list = chats.findViewById(R.id.message_overview_listview);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("未知好友", text(list.getAdapter().getView(2, null, list).findViewById(R.id.account_nick_name_textview)));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("bkA-friend1", text(second.findViewById(R.id.account_nick_name_textview)));
        assertEquals("5", text(second.findViewById(R.id.total_count_textview)));
        assertEquals("3", text(second.findViewById(R.id.exist_count_textview)));
        assertEquals("2", text(second.findViewById(R.id.delete_count_textview)));

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        chats.findViewById(R.id.export_button).performClick();
        assertTrue(chats.getExportProgressDialog().isShowing());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent guide = nextStarted(ToolbarJSPageActivity.class);
        assertEquals(server.address + "/toturial/daochu-toturial.html", ((CommonJSPageInitPara) guide.getSerializableExtra("initPara")).getLoadUrl());
        assertFalse(chats.getExportProgressDialog().isShowing());
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(work, "export.zip"))) {
            zip.stream().forEach(entry -> entries.add(entry.getName()));
        }
        Collections.sort(entries);
        assertEquals(List.of("export/attr.txt", "export/bkA.db", "export/main.db"), entries);
    }

    @Test
    public void aFailedExportClosesItsProgressDialog() throws Exception {
        AccountSelectActivity accounts = accounts(backup("bk", false));
        ChatMessageOverviewActivity chats = launch(ChatMessageOverviewActivity.class, new Intent(app, ChatMessageOverviewActivity.class)
                .putExtra("AccountData", accounts.getAccountList().get(0)).putExtra("AnalysisRecord", accounts.analysisRecord));
        AnalysisConfig.Companion.setExportZipPath(work.getPath());
        chats.findViewById(R.id.export_button).performClick();
        waitFor(() -> !chats.getExportProgressDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingAnAnalysisOffersToKeepOrDeleteIt() throws Exception {
        AccountSelectActivity kept = accounts(backup("bk", false));
        kept.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        android.support.v7.app.AlertDialog keepAlert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        keepAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept.isFinishing());
        assertEquals(1, historyRows());

        AccountSelectActivity dropped = accounts(backup("bk2", false));
        String cache = dropped.analysisRecord.getCachePath();
        AnalysisResultActivity picked = result(dropped, 0);
        picked.onBackPressed();
        assertTrue(picked.isFinishing());
        assertEquals(keepAlert, ShadowDialog.getLatestDialog());
        dropped.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dropped.isFinishing());
        assertEquals(1, historyRows());
        assertFalse(new File(cache).exists());
        assertFalse(app.getShouldNotifyUserAnalysisHistory());
    }

    @Test
    public void rootModeAnalysesWechatsOwnDataFolder() throws Exception {
        File wechatData = new File(work, "data/com.tencent.mm");
        wechatDb(wechatData, "rooted", 0);
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new android.content.pm.ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.dataDir = wechatData.getPath();
        shadowOf(app.getPackageManager()).installPackage(wechat);
        AnalysisDataActivity analysis = launch(AnalysisDataActivity.class, new Intent(app, AnalysisDataActivity.class).putExtra("RootMode", true));
        waitFor(analysis::isFinishing);
        AccountSelectActivity accounts = launch(AccountSelectActivity.class, nextStarted(AccountSelectActivity.class));
        assertTrue(new File(accounts.analysisRecord.getIThmb(), "rooted.db").isFile());
    }
}
