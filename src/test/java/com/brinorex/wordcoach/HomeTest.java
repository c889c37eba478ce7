/*
 * Checks a first launch: today's date stored as a yyyyMMdd int in two preferences, the 24 bundled
 * questions imported, and the home screen at zero with rate-us hidden. Also checks that a stored
 * revision flag stops the import.
 */
package com.brinorex.wordcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.view.View;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeTest extends AppTestCase {

    @Test
    public void firstLaunchRecordsAccessImportsQuestionsAndShowsHome() {
        launch();
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()));
        assertEquals(today, prefs().getInt("first_access", 0));
        assertEquals(today, prefs().getInt("last_date", 0));
        assertEquals(24, DatabaseUtils.queryNumEntries(db(), "game"));

        assertTrue(shown(R.id.contentHome));
        assertEquals("0 XP", text(R.id.xpView));
        assertEquals("Lv. 1", text(R.id.lvView));
        assertEquals("0", text(R.id.roundsView));
        assertEquals("0", text(R.id.hits));
        assertEquals("0", text(R.id.mistakes));
        assertEquals("0s", text(R.id.timePlayedView));
        assertTrue(shown(R.id.btn_study) && shown(R.id.btn_practice) && shown(R.id.btn_go_premium));
        // Hidden with zero rounds; MenusTest shows it appearing at five.
        assertEquals(View.GONE, activity.findViewById(R.id.btnRateUs).getVisibility());
    }

    @Test
    public void questionsAreNotImportedAgainOnceImported() {
        // commit() writes before launch reads it, and with the flag set the import is skipped,
        // leaving the database freshProcess cleared empty.
        prefs().edit().putBoolean("game_revision_3", true).commit();
        launch();
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "game"));
    }
}
