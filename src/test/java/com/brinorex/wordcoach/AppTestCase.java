/*
 * Base for Robolectric tests that build MainActivity, run its main looper by hand and read back
 * the shared preferences and SQLite database the app writes. Before each test, freshProcess clears
 * the database singleton and sets the billing stub to not pay, so every test starts like a new
 * install. launch runs the activity through its lifecycle and drains queued work. The helpers find
 * views by id or by visible text, tap them only when shown, then idle so posted work runs before
 * any assert. rightOption and questionShown find the game row behind the question on screen, so
 * answer and type can play right or wrong whatever words were drawn.
 */
package com.brinorex.wordcoach;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and taps its views as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Kept so subclasses can pause and resume the activity; each launch call replaces both this
     * and activity with a new instance.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void freshProcess() throws Exception {
        // A new process would open its own database: drop the one a former test left behind.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The null receiver is accepted only because the field is static; the next getInstance
        // call then builds a fresh database.
        instance.set(null, null);
        // Reset here and again in unpaid, so a test that turned paying on cannot carry it into the
        // next one.
        BillingClient.setPaysForTest(false);
    }

    @After
    public void unpaid() {
        BillingClient.setPaysForTest(false);
    }

    protected SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the file name must match the one the app writes, or
        // every read sees defaults.
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREFS", 0);
    }

    protected SQLiteDatabase db() {
        // Goes through the same singleton as the app, so the test sees the activity's rows; after
        // freshProcess this call may create the database itself.
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
    }

    protected MainActivity launch() {
        // setup() runs create, start, postCreate, resume and visible; the idle afterwards runs
        // what those callbacks posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void idle() {
        // Runs only tasks already due; delayed runnables stay queued, which is why oneSecond
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the one-second delays after an answer run out. */
    protected void oneSecond() {
        // Advances the shadow clock by one second and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for work that a background thread posts to the main looper. */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idle plus a 10 ms sleep, about five seconds; idling first matters
        // because background results only land once the looper runs them.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    protected boolean shown(int id) {
        // isShown is false if this view or any ancestor is hidden, so a button on a hidden screen
        // counts as not shown.
        return activity.findViewById(id).isShown();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void tap(int id) {
        // performClick would fire even on a hidden view, so visibility is asserted first; the
        // message names the resource entry.
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), shown(id));
        activity.findViewById(id).performClick();
        idle();
    }

    protected void startStudy() throws InterruptedException {
        tap(R.id.btn_study);
        // A purchased user gets no interstitial (MenusTest asserts this), so either condition ends
        // the wait.
        waitUntil(() -> shown(R.id.gameScreen) && (activity.interstitialAd != null || prefs().getBoolean("purchased", false)));
    }

    protected static View findText(View root, String text) {
        // Depth-first, whole-text equality, first match wins; "OK" does not match "OK!". Returns
        // null when nothing matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected Dialog dialog() {
        // The latest dialog created, which may have been dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Taps the text of the dialog on top, as it is shown (buttons are upper case). */
    protected void tapInDialog(String text) {
        // Dialog buttons live in the dialog's own window, so the search starts from its decor
        // view, not the activity's.
        View view = findText(dialog().getWindow().getDecorView(), text);
        assertTrue("no " + text + " in the dialog", view != null);
        view.performClick();
        idle();
    }

    /** The right option of the choice question on screen, worked out from the bundled data. */
    protected String rightOption() {
        // The step title picks the column: m1 wants the word itself, m2 the first synonym, any
        // other step the first antonym; synonyms "bold,fearless,heroic" give "bold".
        String step = text(R.id.question_view);
        String[] row = questionShown();
        if (step.equals(activity.getString(R.string.question_type_m1))) return row[0];
        if (step.equals(activity.getString(R.string.question_type_m2))) return row[2].split(",")[0];
        return row[3].split(",")[0];
    }

    /** word, meanings, synonyms, antonyms of the question on screen. */
    protected String[] questionShown() {
        String word = text(R.id.word_view);
        String meaning = text(R.id.meaning);
        // An empty or "******" word view means the word is hidden, so the row is matched by its
        // first meaning appearing in the meaning view; otherwise by exact word. The first matching
        // row is returned.
        boolean byMeaning = word.isEmpty() || word.equals("******");
        try (Cursor c = db().rawQuery("SELECT word, meanings, synonyms, antonyms FROM game", null)) {
            while (c.moveToNext()) {
                // split takes a regex, so the "|" separator must be escaped.
                if (byMeaning ? meaning.contains(c.getString(1).split("\\|")[0]) : word.equals(c.getString(0))) {
                    return new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
                }
            }
        }
        throw new AssertionError("question not found: " + word + " / " + meaning);
    }

    /** Taps the right option, or a wrong one, and lets the feedback delay pass. */
    protected void answer(boolean right) {
        String wanted = rightOption();
        int[] ids = {R.id.btnAns1, R.id.btnAns2, R.id.btnAns3, R.id.btnAns4};
        for (int id : ids) {
            // Drops a three-character label such as "b) " and ignores case, since options may be
            // capitalised ("b) Bold" against "bold"). For a wrong answer, the first option that
            // does not match is tapped.
            String option = text(id).substring(3);
            if (option.equalsIgnoreCase(wanted) == right) {
                tap(id);
                oneSecond();
                return;
            }
        }
        fail("no option for " + wanted);
    }

    /** Types a word through its letter tiles. */
    protected void type(String word) {
        ViewGroup tiles = activity.findViewById(R.id.btn_letters_layout);
        for (char letter : word.toCharArray()) {
            // Each letter clicks the first tile in the layout whose whole text is that letter; the
            // single idle at the end runs what the clicks posted.
            findText(tiles, String.valueOf(letter)).performClick();
        }
        idle();
    }
}
