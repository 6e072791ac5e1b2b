package com.welmero.software.cbtaccolade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.koushikdutta.ion.Ion;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.PhoneStart;

/** Boots the phone with the server replacement, and walks the app the way a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * Set afresh in bootPhone, after the phone has been booted, so each test gets its own
     * application.
     */
    Application app;
    /**
     * Kept across calls because setServices replaces the whole running list, so each new service
     * must be added to those already listed.
     */
    List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();

    @Before
    public void bootPhone() throws Exception {
        PhoneStart.boot();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until no request that the test's screens and services sent through Ion
     * is still pending, so that no reply lands in the next test. Ion keeps them by context in its
     * inFlight map, which it does not list publicly.
     */
    @After
    public void awaitRequests() throws Exception {
        Ion ion = Ion.getDefault(app);
        // Reads the private field by name, so a rename inside Ion makes every test fail here with
        // NoSuchFieldException.
        Field inFlight = Ion.class.getDeclaredField("inFlight");
        inFlight.setAccessible(true);
        await(() -> {
            synchronized (ion) {
                try {
                    // A context with nothing pending passes, so an empty map ends the wait at
                    // once.
                    return ((Map<?, ?>) inFlight.get(ion)).keySet().stream()
                            .allMatch(context -> ion.getPendingRequestCount(context) == 0);
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        });
    }

    /**
     * Fails the test when PhoneStart.await gives up before the condition holds.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(PhoneStart.await(condition));
    }

    /** The activity the app started last, opened as the phone opens it. */
    Activity next() throws Exception {
        // One-element array because the lambda cannot assign a local; the condition both polls and
        // keeps the intent it found.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one start.
        await(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return PhoneStart.open(intent[0]);
    }

    /** Creates the service the app started last, and lists it as running, as the phone does. */
    <T extends Service> T nextService(Class<T> type) throws Exception {
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(app).getNextStartedService()) != null);
        // Fails if the app started some other service first, since services are taken in start
        // order.
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = intent[0].getComponent();
        services.add(running);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
        // Built from the started intent so its extras reach the service.
        return Robolectric.buildService(type, intent[0]).create().get();
    }

    /** From the launcher to the sign-in screen. */
    CBTLogin launch() throws Exception {
        PhoneStart.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return (CBTLogin) next();
    }

    /** Fills in the sign-in screen and presses LOGIN; the screen shows a refusal in its status. */
    CBTLogin submitSignIn(boolean admin, String id, String password) throws Exception {
        CBTLogin login = launch();
        if (admin) {
            // The long press comes before the fields are filled, so that the sign-in is taken as
            // an admin one.
            login.findViewById(R.id.btnLogin).performLongClick();
        }
        login.idView.setText(id);
        login.passwordView.setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /**
     * Only for sign-ins that succeed; after a refusal no activity starts and the wait fails.
     */
    Activity signIn(boolean admin, String id, String password) throws Exception {
        submitSignIn(admin, id, password);
        return next();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        // Idles the looper so work posted by the click handler has run before the caller checks
        // the result.
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
