package com.mt.sensablecare;

import com.mt.sensablecare.alerts.CognitoManager;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.stubs.AndroidKeyStoreStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests that run the app against the stand-in servers of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnStandIns {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIns.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIns.stopServer();
    }

    @Before
    public void actAsDalvik() throws Exception {
        StandIns.actAsDalvik();
    }

    /** The phone's key store, where the Cognito SDK keeps the key of its token store. */
    @Before
    public void keyStore() {
        AndroidKeyStoreStandIn.register();
    }

    /** The phone's media player, which plays the app's tones. */
    @Before
    public void mediaPlayerTones() throws Exception {
        StandIns.mediaPlayerTones();
    }

    /** The service ends with the app, as on a phone; a later test's service would share its sockets. */
    @After
    public void endService() {
        // The service is null when the test never started it.
        if (StandIns.service != null) {
            BackendServiceManager.getInstance().unbindAndStop();
            // onDestroy is called directly so the service lets go of its sockets before the next
            // test.
            StandIns.service.onDestroy();
            // Cleared so that a later endService does not destroy the same service twice.
            StandIns.service = null;
        }
    }

    /**
     * The app's process ends with the test too: its sign-in keeps no user pool, or the next test's start would
     * refresh the tokens of this one's nurse and get the answer while the next nurse signs in.
     */
    @After
    public void endSignIn() throws Exception {
        // The name must match CognitoManager's static field; if that field is renamed, this throws
        // NoSuchFieldException.
        java.lang.reflect.Field instance = CognitoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The target is null because the field is static.
        instance.set(null, null);
    }
}
