package com.pelmefen.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app under Robolectric, its host. With no -Dscreen it starts
 * the launcher activity of the manifest, as a tap on the app icon does, and follows the screens it
 * starts; with -Dscreen=NAME and -Dextras=es:key=v,ei:key=1,el:key=2,ez:key=true it opens that
 * screen, as `am start` would. It prints what the screen shows and saves it as a PNG (-Dpng=FILE).
 * Not part of the test run (its name matches no test pattern): run it with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        Intent intent;
        String screen = System.getProperty("screen", "");
        if (screen.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(TestEnv.ctx().getPackageName());
            List<ResolveInfo> found = TestEnv.ctx().getPackageManager().queryIntentActivities(main, 0);
            intent = new Intent(main).setClassName(TestEnv.ctx(), found.get(0).activityInfo.name);
        } else {
            intent = new Intent().setClassName(TestEnv.ctx(), screen.contains(".") ? screen : "com.pelmefen.app." + screen);
            for (String extra : System.getProperty("extras", "").split(",")) {
                if (extra.isEmpty()) continue;
                String type = extra.substring(0, extra.indexOf(':')), key = extra.substring(extra.indexOf(':') + 1, extra.indexOf('='));
                String value = extra.substring(extra.indexOf('=') + 1);
                if (type.equals("ei")) intent.putExtra(key, Integer.parseInt(value));
                else if (type.equals("el")) intent.putExtra(key, Long.parseLong(value));
                else if (type.equals("ez")) intent.putExtra(key, Boolean.parseBoolean(value));
                else intent.putExtra(key, value);
            }
        }
        Activity shown = null;
        for (int hop = 0; hop < 6 && intent != null; hop++) {
            System.out.println("== " + intent.getComponent().getClassName() + " " + intent.getExtras());
            shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            intent = null;
            for (String name : TestEnv.started()) {
                System.out.println("   started " + name);
                // The routing's target is followed; the licence screen of the signing check is only
                // reported, since the screen behind it is still built and shown here.
                if (!name.equals(app.ui.LicenseActivity.class.getName())) intent = new Intent().setClassName(TestEnv.ctx(), name);
            }
            if (intent != null && !screen.isEmpty()) break;
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("== shows:");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png);
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("   " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
