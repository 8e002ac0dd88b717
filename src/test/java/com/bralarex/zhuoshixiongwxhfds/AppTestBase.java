/*
 * Gives every test class a fresh app on Robolectric. Before each test it starts a stub server,
 * points the app at it, makes the phone look unrooted and of no known maker, and moves the app's
 * work folders under its cache. After each test it stops the server and wipes the database
 * helpers' static singletons. In between, subclasses launch activities, read which activity the
 * app started next, run the main looper while background work finishes, and build fake account
 * databases and backup folders on disk. Each started intent can be read only once, so tests call
 * launch and then nextStarted in step.
 */
package com.bralarex.zhuoshixiongwxhfds;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import com.bralarex.zhuoshixiongwxhfds.Data.AnalysisConfig;
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.AnalysisHistoryHelper;
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.RecoveryDBHelper;
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.WechatRecoveryDBHelper;
import com.bralarex.zhuoshixiongwxhfds.Utils.RootUtil;
import com.bralarex.zhuoshixiongwxhfds.stubs.StubServer;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone and server the tests run the app on: a stub server, a non-rooted phone, paths of the run's own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The Robolectric application instance, cast so tests can call the app's own setters such as
     * server domain and manufacturer.
     */
    protected MyApplication app;
    /**
     * Tests that need a server reporting another version replace this field in place, so tearDown
     * stops whichever server is current.
     */
    protected StubServer server;
    /**
     * Per-test scratch folder under the cache dir; it is not created here, only its subfolders as
     * the app or helpers write into them.
     */
    protected File work;

    @Before
    public void setUpPhone() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The stub reports version 1.0.0, the same as the app's own, so no upgrade offer appears
        // unless a test swaps in another server.
        server = new StubServer("1.0.0");
        app.setServerDomain(server.address);
        // An su command name that nothing on the test phone answers to, which keeps root checks
        // failing.
        RootUtil.INSTANCE.setSuCommand("no-su-on-this-phone");
        // OTHER is the maker with no backup guide or backup app, so maker-specific flows stay off
        // unless a test sets another maker.
        app.setManufacture(MobilePhoneManufacture.OTHER);
        work = new File(app.getCacheDir(), "run");
        // The decompress, export and zip paths all sit under work, so files the app extracts or
        // exports stay inside the test's cache folder.
        AnalysisConfig.Companion.setDecompressPath(new File(work, "decompress").getPath());
        AnalysisConfig.Companion.setExportPath(new File(work, "export").getPath());
        AnalysisConfig.Companion.setExportZipPath(new File(work, "export.zip").getPath());
    }

    /** The helpers keep one database per process; each test starts with its own. */
    @After
    public void tearDownPhone() throws Exception {
        server.stop();
        // Each helper keeps its singleton in a private static field named instance; nulling it
        // makes the next getInstance open a new database instead of reusing the previous test's.
        for (Class<?> helper : new Class<?>[]{AnalysisHistoryHelper.class, RecoveryDBHelper.class, WechatRecoveryDBHelper.class}) {
            Field field = helper.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // WechatRecoveryDBHelper also caches helpers in a static map, emptied here; without this a
        // later test could get a helper bound to a file from an earlier run.
        Field instances = WechatRecoveryDBHelper.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    /**
     * setup() drives the activity through create, start and resume to a visible screen, so its
     * views and any work started on create exist when this returns.
     */
    protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Uses an explicit intent for the class with no extras, for screens that need none.
     */
    protected <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(app, activity));
    }

    /** The activities started since the last call come most recent first. */
    protected Intent nextStarted(Class<? extends Activity> expected) {
        // If nothing was started, next is null and the following line throws NullPointerException,
        // which fails the test.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Runs the main looper until the app's background work makes the condition true. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each pause, so one already true returns at once;
        // otherwise there are at most 200 rounds of 50 ms, about ten seconds, each followed by
        // running whatever background threads posted to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that turns true on the final idle still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected static String text(View view) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /** On a web page, links to the app's site open in it, others in the browser; back steps back within the page. */
    protected void assertPageNavigation(Activity page) {
        // Callers must pass a page whose web view uses the common_webview id.
        WebView web = page.findViewById(R.id.common_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The first link points at the stub server and the second at an outside site; the checks
        // below rely on this order, because only the outside link leaves a started intent to read.
        client.shouldOverrideUrlLoading(web, server.address + "/agreement.html");
        client.shouldOverrideUrlLoading(web, "https://example.com/");
        // The last loaded URL is still the agreement page, which shows the outside link never
        // loaded in the web view.
        assertEquals(server.address + "/agreement.html", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/", browser.getDataString());

        // With canGoBack set, back should call goBack on the web view rather than close the
        // screen.
        shadowOf(web).setCanGoBack(true);
        // Robolectric's WebView hands no key to its listener, so the page's listener is called as the WebView calls it.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(web, "getListenerInfo"), "mOnKeyListener");
        assertTrue("back is consumed, so the screen stays", keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // One back press must give exactly one goBack call.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    protected void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        // The shadow package manager then reports this package as installed with this version
        // name, so code that looks it up finds it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A WeChat account database as the engine leaves it: the account, its contacts and chats. */
    protected static File wechatDb(File dir, String nickname, int... deletedPerChat) {
        dir.mkdirs();
        // The file is named after the nickname; calling this twice for the same folder and
        // nickname throws, because the CREATE TABLE statements lack IF NOT EXISTS.
        File file = new File(dir, nickname + ".db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE Account(id INTEGER PRIMARY KEY, account TEXT NOT NULL UNIQUE, nickname TEXT, aliasname TEXT, photo TEXT, size INTEGER, domain TEXT, lastlogintime INTEGER)");
        // Only account, nickname and photo are filled in; the other Account columns stay NULL.
        db.execSQL("INSERT INTO Account(account, nickname, photo) VALUES (?, ?, '')", new Object[]{"wxid_" + nickname, nickname});
        db.execSQL("CREATE TABLE Contact(id INTEGER PRIMARY KEY, type INTEGER, name TEXT, photo TEXT)");
        db.execSQL("CREATE TABLE ChatRecent(id INTEGER PRIMARY KEY, chatmd5str TEXT, contact_id INTEGER)");
        // Chat n gets contact id n + 1 and chat key md5n, and its messages go in table Chat_md5n,
        // so each ChatRecent row links a contact to its message table through that suffix.
        for (int chat = 0; chat < deletedPerChat.length; chat++) {
            db.execSQL("INSERT INTO Contact(id, type, name, photo) VALUES (?, 0, ?, '')", new Object[]{chat + 1, nickname + "-friend" + chat});
            db.execSQL("INSERT INTO ChatRecent(chatmd5str, contact_id) VALUES (?, ?)", new Object[]{"md5" + chat, chat + 1});
            db.execSQL("CREATE TABLE Chat_md5" + chat + "(id INTEGER PRIMARY KEY, isdel INTEGER)");
            // Every chat holds five messages, and the first deletedPerChat[chat] of them get isdel
            // = 1. For example, {1, 2} gives one of five in the first chat and two of five in the
            // second; a count of five or more flags them all.
            for (int message = 0; message < 5; message++) {
                db.execSQL("INSERT INTO Chat_md5" + chat + "(isdel) VALUES (?)", new Object[]{message < deletedPerChat[chat] ? 1 : 0});
            }
        }
        db.close();
        return file;
    }

    /** A backup folder in the phone's external storage, holding WeChat's data. */
    protected static File backup(String name, boolean encrypted) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Backup/" + name);
        File wechat = new File(folder, "com.tencent.mm");
        // Two accounts: name + A with two chats holding one and two deleted messages, and name + B
        // with one chat and none deleted.
        wechatDb(wechat, name + "A", 1, 2);
        wechatDb(wechat, name + "B", 0);
        new File(wechat, "image").mkdirs();
        // A 2048-byte image and a 100-byte voice file, both zero-filled, give the backup media of
        // known sizes.
        java.nio.file.Files.write(new File(wechat, "image/1.jpg").toPath(), new byte[2048]);
        java.nio.file.Files.write(new File(wechat, "voice.amr").toPath(), new byte[100]);
        // An empty file named encrypted at the folder root marks an encrypted backup; unencrypted
        // backups lack it.
        if (encrypted) new File(folder, "encrypted").createNewFile();
        return folder;
    }
}
