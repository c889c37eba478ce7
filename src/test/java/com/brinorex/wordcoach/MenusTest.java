/*
 * Tests the home menus and dialogs. Covers the more menu's three links, the rate-us and more-apps
 * buttons that appear from five rounds until the user evaluates, back-press prompts at home and in
 * a game, the no-question error, the play clock across pause and resume, the one-time in-app
 * review, and ads shown only while unpurchased. Started intents are read from Robolectric's queue
 * in the order the app started them.
 */
package com.brinorex.wordcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.lang.reflect.Field;

public class MenusTest extends AppTestCase {

    private String nextStarted() {
        // Each call takes one intent off the queue, so calls must follow the order of starts; the
        // result joins action and data URI with a space.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData();
    }

    private void pickInMoreMenu(int row) {
        tap(R.id.ic_more);
        ((AlertDialog) dialog()).getListView().performItemClick(null, row, row);
        idle();
    }

    @Test
    public void moreMenuOpensTheStoreAndThePrivacyPolicy() {
        launch();
        // Rows 0, 1 and 2 open the store page, the publisher search and the privacy policy, in
        // that order.
        pickInMoreMenu(0);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.brinorex.wordcoach", nextStarted());
        pickInMoreMenu(1);
        assertEquals(Intent.ACTION_VIEW + " market://search?q=pub:Example Studio", nextStarted());
        pickInMoreMenu(2);
        assertEquals(Intent.ACTION_VIEW + " https://www.studio.example/apps/privacy/", nextStarted());
    }

    @Test
    public void rateUsAndMoreAppsShowAfterFiveRoundsUntilEvaluated() {
        // Five rounds is enough for both buttons; the value is committed before launch reads it.
        prefs().edit().putInt("rounds", 5).commit();
        launch();
        assertTrue(shown(R.id.btnRateUs) && shown(R.id.btnMoreApps));
        tap(R.id.btnMoreApps);
        tapInDialog("OK");
        assertEquals(Intent.ACTION_VIEW + " market://search?q=pub:Example Studio", nextStarted());
        // More apps opens the publisher search without setting has_evaluate; only rating below
        // does.
        assertFalse(prefs().getBoolean("has_evaluate", false));

        tap(R.id.btnRateUs);
        tapInDialog("RATE");
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.brinorex.wordcoach", nextStarted());
        assertTrue(prefs().getBoolean("has_evaluate", false));

        // Clearing the flag and launching again brings the buttons back for the feedback path.
        prefs().edit().putBoolean("has_evaluate", false).commit();
        launch();
        // Gives ACTION_SENDTO on mailto: a resolvable handler in the shadow package manager, so
        // the feedback tap has a mail app to offer.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "org.example.mail";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        tap(R.id.btnRateUs);
        tapInDialog("NEEDS IMPROVEMENTS");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the email intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("WordCoach: Suggestions", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(prefs().getBoolean("has_evaluate", false));

        // Once evaluated, both buttons stay hidden, even with five rounds.
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.btnRateUs).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnMoreApps).getVisibility());
    }

    @Test
    public void backAsksToExitAtHomeAndToLeaveInAGame() throws Exception {
        launch();
        // NO closes the exit prompt and keeps the activity.
        activity.onBackPressed();
        tapInDialog("NO");
        assertFalse(activity.isFinishing());

        startStudy();
        activity.onBackPressed();
        tapInDialog("RESUME");
        assertTrue(shown(R.id.gameScreen));
        activity.onBackPressed();
        tapInDialog("LEAVE ANYWAY");
        // Leaving a game goes through the interstitial, which is null afterwards.
        assertNull("left through the interstitial", activity.interstitialAd);
        assertTrue(shown(R.id.contentHome));

        activity.onBackPressed();
        tapInDialog("EXIT");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noQuestionLeadsFromTheErrorAlertBackHome() throws Exception {
        launch();
        // Emptied after launch so the study round finds no question and shows the error alert;
        // CANCEL leads home.
        db().execSQL("DELETE FROM game");
        startStudy();
        assertNotNull(findText(dialog().getWindow().getDecorView(),
                activity.getString(R.string.error_system_cant_show_questions)));
        tapInDialog("CANCEL");
        assertTrue(shown(R.id.contentHome));
    }

    private int secondsPlayed() throws Exception {
        // Reads the private play-clock field by reflection.
        Field duration = MainActivity.class.getDeclaredField("duration");
        duration.setAccessible(true);
        return duration.getInt(activity);
    }

    @Test
    public void pausingStopsThePlayClockAndResumingAsksToGoOn() throws Exception {
        launch();
        startStudy();
        // Real sleeps rather than idleFor: the counter must not move for 1.5 s while paused, but
        // must advance with wall time after RESUME.
        controller.pause();
        int before = secondsPlayed();
        Thread.sleep(1500);
        assertEquals(before, secondsPlayed());
        controller.resume();
        idle();
        tapInDialog("RESUME");
        Thread.sleep(1500);
        assertTrue(secondsPlayed() > before);
        assertTrue(shown(R.id.gameScreen));
    }

    @Test
    public void inAppReviewRunsOnceAfterMoreThanTenRounds() {
        // Ten rounds is not enough; it takes more than ten, and the flag records that the review
        // ran.
        prefs().edit().putInt("rounds", 10).commit();
        launch();
        assertFalse(prefs().getBoolean("flow_review", false));
        prefs().edit().putInt("rounds", 11).commit();
        launch();
        assertTrue(prefs().getBoolean("flow_review", false));
    }

    @Test
    public void adsShowOnlyWhileNotPurchased() throws Exception {
        launch();
        startStudy();
        // While unpurchased, the game frame holds an AdView and an interstitial is loaded; after
        // purchased is set, a new launch leaves the frame gone and empty with no interstitial.
        assertTrue(activity.adsGameFrame.getChildAt(0) instanceof AdView);
        assertNotNull(activity.interstitialAd);

        prefs().edit().putBoolean("purchased", true).commit();
        launch();
        startStudy();
        assertEquals(View.GONE, activity.adsGameFrame.getVisibility());
        assertEquals(0, activity.adsGameFrame.getChildCount());
        assertNull(activity.interstitialAd);
    }
}
