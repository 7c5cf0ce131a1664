/*
 * Runs the app's start twice under Robolectric. The first start, through LogoActivity, must open
 * HelpActivity with is_start_from_activity set. There the start button is visible, and a click
 * opens DeploymentNamePromptActivity. The second start must skip help and go straight to that
 * prompt.
 */
package com.mt.sensablecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mt.sensablecare.home.help.HelpActivity;

import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchGoesThroughHelpToTheDeploymentPrompt() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mt.sensablecare");
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class, launch).setup();
        // Runs main-looper tasks due within one second, so a start that LogoActivity schedules
        // with a delay has happened before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = shadowOf(logo.get()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        // Defaults to false, so the test fails if the extra is absent.
        assertTrue(next.getBooleanExtra("is_start_from_activity", false));

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
        View start = help.findViewById(R.id.start_to_use_btn);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(DeploymentNamePromptActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        // Creates the prompt screen the click asked for, before the second start.
        Robolectric.buildActivity(DeploymentNamePromptActivity.class).setup();

        // The second launch goes straight to the deployment prompt.
        logo = Robolectric.buildActivity(LogoActivity.class, launch).setup();
        // Same one-second idle as the first start, so the delayed start is observed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(DeploymentNamePromptActivity.class.getName(),
                shadowOf(logo.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
