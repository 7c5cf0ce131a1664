package com.mt.sensablecare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.service.BackendService;
import com.mt.sensablecare.stubs.StandInServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host the app runs in under Robolectric: the stand-in servers of stubs/, the service host that
 * Android would be, and the walk a nurse takes from the launcher to the home screen.
 */
public final class StandIns {

    public static final String DEPLOYMENT = "ward1.care-beta.example";

    /**
     * Shared by every test in the JVM; startServer sets it, and stopServer needs it set.
     */
    public static StandInServer server;
    public static BackendService service;

    private StandIns() {
    }

    public static void startServer() throws Exception {
        // Relative to the working directory the tests run in.
        server = StandInServer.start(Paths.get("stubs/data.json"));
    }

    public static void stopServer() throws Exception {
        server.close();
    }

    /**
     * Retrofit hands its callbacks to the main thread only on a Dalvik VM, as the app's phone is;
     * the JVM under Robolectric is told it is one while Retrofit picks its platform.
     */
    public static void actAsDalvik() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Initializing the class makes Retrofit pick its platform now, while the name reads
            // Dalvik. This must happen before any other Retrofit use, or the platform is already
            // fixed.
            Class.forName("retrofit2.Platform", true, StandIns.class.getClassLoader());
        } finally {
            // Restored even if loading fails, so the rest of the JVM sees its real name.
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * The phone's media player knows the app's tones; Robolectric's plays a source only when told its length,
     * which is read here from each tone of res/raw.
     */
    public static void mediaPlayerTones() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every field of R.raw is taken as a tone; one AudioSystem cannot read throws and stops
        // the loop.
        for (java.lang.reflect.Field tone : R.raw.class.getFields()) {
            int resId = tone.getInt(null);
            try (InputStream in = new BufferedInputStream(app.getResources().openRawResource(resId))) {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
                // Frames over frame rate, in milliseconds: 22050 frames at 44100 frames per second
                // gives 500. 1000L keeps the product in long.
                int millis = (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
                // Registered under the android.resource URI built from the resource id.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + resId),
                        new ShadowMediaPlayer.MediaInfo(millis, 0));
            }
        }
    }

    /** Runs the main looper until done holds, while the network answers on other threads. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Gives up after 30 seconds. done is checked first, so a condition already true returns
        // without running the looper.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs queued main-thread work, then sleeps so other threads can answer.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The activity the app started last, or waits for it. */
    public static Intent awaitStarted(Class<? extends Activity> expected) throws InterruptedException {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        // Drains every started intent and keeps the last; earlier ones are dropped. started[0]
        // survives between polls, so a match found once stays found.
        await(expected.getSimpleName(), () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null) {
                started[0] = next;
                next = shadowOf(app).getNextStartedActivity();
            }
            // Waits on as long as the last start is another activity. An intent without a
            // component throws here.
            return started[0] != null && expected.getName().equals(started[0].getComponent().getClassName());
        });
        return started[0];
    }

    /** Stands for the service's binder from the app's bind until the service exists. */
    private static final class ServiceBinder extends Binder {
        IBinder service;

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return service.queryLocalInterface(descriptor);
        }
    }

    private static ServiceBinder binder;

    /**
     * Android binds the app to its backend service; Robolectric leaves handing the binder over to
     * the host, which does it when the app binds.
     */
    public static void hostBackendService() {
        Application app = RuntimeEnvironment.getApplication();
        // As on a phone, unbinding reports no disconnection; the app's service manager outlives a test.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        binder = new ServiceBinder();
        // Must match the app's bind intent in action and package, or Robolectric hands this binder
        // to no bind.
        Intent intent = new Intent(BackendServiceManager.backendServiceAction).setPackage(BackendServiceManager.backendPackage);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BackendService.class), binder);
    }

    /**
     * Creates and starts the service the app asked for, as Android does. The lifecycle is called
     * directly: a controller would run the main looper, and with it the pending bind, too early.
     */
    public static void startRequestedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // No service was requested: nothing is created and binder.service stays unset.
        if (started == null) {
            return;
        }
        // get() only builds the service; its lifecycle is called by hand below.
        service = Robolectric.buildService(BackendService.class, started).get();
        service.onCreate();
        service.onStartCommand(started, 0, 1);
        // Filled in only after create and start, so the app reaches a service that is already
        // running.
        binder.service = service.onBind(started);
    }

    /** Whether the service has both station sockets open, as its binder's isReady tells. */
    public static boolean socketsConnected() {
        try {
            // Only meaningful after startRequestedService has set the binder.
            return IBackendService.Stub.asInterface(binder.service).isReady();
        } catch (android.os.RemoteException e) {
            return false;
        }
    }

    /** Whether the dialog shown last is showing this text. */
    public static boolean shownText(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && visibleTexts(dialog.getWindow().getDecorView()).contains(text);
    }

    /** Presses the button with this label on the dialog shown last. */
    public static void clickDialogButton(String label) {
        // Throws if no dialog was shown or the latest one is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first visible button whose label matches is pressed: positive, then negative, then
        // neutral.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE && label.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label + " on the dialog: " + visibleTexts(dialog.getWindow().getDecorView()));
    }

    /** Launch, help, deployment address, sign-in and care unit choice: returns the home screen's intent. */
    public static Intent walkToHome(String account, String password) throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mt.sensablecare");
        // The launcher class is taken from the launch intent, so the walk follows whatever the
        // manifest declares.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Intent next = awaitStarted(com.mt.sensablecare.home.help.HelpActivity.class);
        Activity help = Robolectric.buildActivity(com.mt.sensablecare.home.help.HelpActivity.class, next).setup().get();
        help.findViewById(R.id.start_to_use_btn).performClick();

        Activity prompt = Robolectric.buildActivity(DeploymentNamePromptActivity.class,
                awaitStarted(DeploymentNamePromptActivity.class)).setup().get();
        ((EditText) prompt.findViewById(R.id.deployNameText)).setText(DEPLOYMENT);
        prompt.findViewById(R.id.connectBtn).performClick();

        Activity login = Robolectric.buildActivity(LoginActivity.class, awaitStarted(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        // Agrees to consent; this expects the account not to have agreed before.
        clickDialogButton(login.getString(R.string.agree));

        Activity careUnits = Robolectric.buildActivity(CareUnitSelectActivity.class,
                awaitStarted(CareUnitSelectActivity.class)).setup().get();
        ListView list = careUnits.findViewById(R.id.care_unit_list);
        // The walk always picks the first unit, which must be SC01.
        assertEquals("SC01", ((com.mt.sensablecare.pad.response.StationInfo) list.getItemAtPosition(0)).getStationId());
        // Hosted before the click, because picking a unit is what binds the service.
        hostBackendService();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Only after the click has the app asked for the service to start.
        startRequestedService();
        return awaitStarted(com.mt.sensablecare.home.HomeActivity.class);
    }

    /** The texts a person sees on the screen. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree. Texts come depth-first in child
        // order; empty ones are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Draws the activity's window into target/screenshots/NAME.png (needs native graphics). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a window not yet laid out gives a 1×1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
