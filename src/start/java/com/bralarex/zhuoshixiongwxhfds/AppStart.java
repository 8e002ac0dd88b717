package com.bralarex.zhuoshixiongwxhfds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.bralarex.zhuoshixiongwxhfds.Activities.SplashActivity;
import com.bralarex.zhuoshixiongwxhfds.stubs.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host: `mvn -q test -Dtest=AppStart` (optionally
 * -Dupgrade.version=V, the version the stub server offers). The application comes from the
 * manifest, SplashActivity is launched, each activity the app starts is brought to the front,
 * then the front activity's texts are printed and its window is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(System.getProperty("upgrade.version", "1.0.0"));
        MyApplication.Companion.getInstance().setServerDomain(server.address);
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

        Activity front = Robolectric.buildActivity(SplashActivity.class).setup().get();
        mainLooper.idleFor(Duration.ofMillis(1500));
        // Robolectric hands the started activities back most recent first.
        Deque<Intent> started = new ArrayDeque<>();
        for (Intent next; (next = shadowOf(front).getNextStartedActivity()) != null; ) {
            started.push(next);
        }
        for (Intent next : started) {
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            mainLooper.idle();
        }

        System.out.println("In front: " + front.getClass().getSimpleName());
        printTexts(front.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        View window = front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof WebView && view.isShown()) {
            System.out.println("  [page] " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
