/*
 * Tests practice mode: locked below ten rounds with an alert, and from ten it plays ten choice
 * questions without the learning steps. The result screen, preferences, game rows and a mode-1
 * progress row then reflect two wrong answers.
 */
package com.brinorex.wordcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class PracticeTest extends AppTestCase {

    @Test
    public void practiceIsLockedBelowTenRounds() {
        // Nine rounds is one short of unlocking practice.
        prefs().edit().putInt("rounds", 9).commit();
        launch();
        tap(R.id.btn_practice);
        assertNotNull(findText(dialog().getWindow().getDecorView(),
                activity.getString(R.string.practice_insuficient_questions)));
        tapInDialog("DISMISS");
        assertTrue(shown(R.id.contentHome));
        assertEquals(View.GONE, activity.findViewById(R.id.contentPlay).getVisibility());
    }

    @Test
    public void practicePlaysTenChoiceQuestionsThenShowsTheResult() throws Exception {
        prefs().edit().putInt("rounds", 10).commit();
        launch();
        // Marks six rows as played so practice has words from earlier rounds to draw on.
        db().execSQL("UPDATE game SET rounds = 1 WHERE ID <= 6");
        tap(R.id.btn_practice);
        // Purchased is never set here, so the wait is for the interstitial alone.
        waitUntil(() -> shown(R.id.gameScreen) && activity.interstitialAd != null);
        assertEquals(View.GONE, activity.findViewById(R.id.steps_box).getVisibility());
        for (int i = 0; i < 10; i++) {
            assertTrue(shown(R.id.box_options));
            // Wrong at questions 1 and 5: 8 hits, 2 misses.
            answer(i != 1 && i != 5);
        }
        assertTrue(shown(R.id.finishGameScreen));
        // 640 = 8 hits × 80 XP.
        assertEquals("+640 XP", text(R.id.printFinishedGains));
        assertEquals(11, prefs().getInt("rounds", 0));
        assertEquals(8, prefs().getInt("hits", 0));
        assertEquals(2, prefs().getInt("defeat", 0));
        try (Cursor c = db().rawQuery("SELECT SUM(rounds) FROM game", null);
             Cursor p = db().rawQuery("SELECT hits, missed, xp FROM user_progress WHERE type = 1", null)) {
            assertTrue(c.moveToFirst() && p.moveToFirst());
            // 6 rounds set above plus one per answer for the 10 answers = 16.
            assertEquals(16, c.getInt(0));
            assertEquals(8, p.getInt(0));
            assertEquals(2, p.getInt(1));
            assertEquals(640, p.getInt(2));
        }
        // The ending banner loads later; the wait lets it attach before back is pressed.
        waitUntil(() -> activity.adsEndingFrame.getChildAt(0) instanceof AdView);
        activity.onBackPressed();
        idle();
        assertTrue(shown(R.id.contentHome));
        assertEquals("11", text(R.id.roundsView));
    }
}
