/*
 * Runs the app by hand as a single Robolectric test. The SignInServer runs for the whole test and
 * is stopped in finally even if a screen fails to open. If a box address is given, the box is
 * connected first through DradebexManager. Each intent, the launcher intent first and then one per
 * entry in "actions", is resolved to an activity through the package manager, and that activity's
 * visible view tree is printed as indented lines of class, resource id and text.
 */
package com.dradebex.hailiaosdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradebex.hailiaosdk.beidou.DradebexManager;
import com.dradebex.hailiaosdk.dradebexListner.HlConnectCallBack;
import com.dradebex.hailiaosdk.service.DradebexService;
import com.dradebex.hailiaosdk.stub.BoxPeripheral;
import com.dradebex.hailiaosdk.stub.SignInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: {@code mvn -q test -Dtest=StartApp}. Starts the sign-in stand-in, opens the launcher
 * screen as the manifest declares it, and prints what it shows; {@code -Dactions=A,B} opens more
 * screens by their actions; {@code -Dbox=ADDRESS} first connects the box stand-in at that address.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Built with the same card, balance and frequencies as SignInTest.
        SignInServer server = new SignInServer("412345", 12.5, 60, 300);
        server.start();
        try {
            // An empty property, the default, skips the box.
            String box = System.getProperty("box", "");
            if (!box.isEmpty()) {
                connect(box);
            }
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            show(launch);
            String actions = System.getProperty("actions", "");
            // Splitting "" gives one empty entry, which the trim check skips, as it also skips
            // blanks between commas.
            for (String action : actions.split(",")) {
                if (!action.trim().isEmpty()) {
                    show(new Intent(action.trim()));
                }
            }
        } finally {
            server.stop();
        }
    }

    private void connect(String address) throws Exception {
        BoxPeripheral peripheral = new BoxPeripheral();
        peripheral.attach(address);
        // The callbacks only print what happens; start does not depend on their result.
        DradebexManager.getDradebexManager().connectBle(address, new HlConnectCallBack() {
            public void onConnectSuccess(String message) {
                System.out.println("box: " + message);
            }

            public void onDisconnect(String message) {
                System.out.println("box: " + message);
            }

            public void onFailed(String errorMessage) {
                System.out.println("box: " + errorMessage);
            }
        });
        // Waits up to 5000 ms for the peripheral to see the connection; start goes on either way.
        peripheral.awaitConnected(5000);
        // Robolectric records startService; the service the connect starts is created here
        Robolectric.buildService(DradebexService.class).create().startCommand(0, 1);
    }

    private void show(Intent intent) throws Exception {
        // The launcher intent resolves to the activity the manifest marks MAIN/LAUNCHER,
        // restricted to this app's package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start and resume before its views are read.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + (intent.getAction()) + " -> " + cls.getSimpleName());
        // Printing from the content view leaves out the window decor and shows only the screen's
        // own views.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            // An id with no resource entry name prints no id instead of stopping the print.
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "";
            }
        }
        // Buttons and edit fields are TextViews too, so their text is printed in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
