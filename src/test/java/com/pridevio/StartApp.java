package com.pridevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.umeng.message.PushRegistration;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * Starts the app as Android would, with the server stand-in running: the Application, then the
 * launcher activity of the manifest. Prints the visible texts of the screen and writes its
 * picture to target/screenshot.png. With -Daccount and -Dpassword it then logs in by password
 * and shows the screen that follows (or the toast that tells why not). With -Dpush (a pushed
 * message's JSON) it then hands the message to the app's push service, as the push channel would,
 * and shows the notification or toast that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(StubServer.PORT, Paths.get("stubs/server"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Application: " + app.getClass().getName());
            show(activity, "target/screenshot.png");
            String account = System.getProperty("account");
            if (account != null) {
                activity.findViewById(R.id.btn_use_password_login).performClick();
                ((EditText) activity.findViewById(R.id.et_phone_number)).setText(account);
                ((EditText) activity.findViewById(R.id.et_password)).setText(System.getProperty("password"));
                activity.findViewById(R.id.btn_login).performClick();
                ShadowActivity shadow = shadowOf(activity);
                ServerSupport.waitUntil(() -> shadow.peekNextStartedActivity() != null
                        || ShadowToast.getTextOfLatestToast() != null);
                Intent next = shadow.getNextStartedActivity();
                if (next == null) {
                    System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                } else {
                    Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    show(Robolectric.buildActivity(screen, next).setup().get(), "target/screenshot-next.png");
                }
            }
            String push = System.getProperty("push");
            if (push != null) {
                PushRegistration.deliver(app, push);
                Intent started = shadowOf(app).getNextStartedService();
                Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                        .create().startCommand(0, 1);
                for (int i = 0; i < 50; i++) {
                    Thread.sleep(30);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                for (Notification notification : shadowOf(manager).getAllNotifications()) {
                    System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TEXT) + " -> "
                            + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
                }
                if (ShadowToast.getTextOfLatestToast() != null) {
                    System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, String file) throws Exception {
        // The screen's requests answer in the background: let them land for a moment.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
