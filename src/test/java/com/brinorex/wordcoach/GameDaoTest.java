/*
 * Tests GameDao on the app database after importing four entries: two complete rows, one reusing
 * id 1 and one with only id and word. The checks cover what the import keeps, how nextQuestion
 * picks by rounds, skips and a fixed id, how recordAnswer counts, and how updateProgress sums rows
 * per date and mode.
 */
package com.brinorex.wordcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.brinorex.wordcoach.quiz.GameDao;
import com.brinorex.wordcoach.quiz.Question;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GameDaoTest extends AppTestCase {
    private GameDao dao;

    @Before
    public void openDao() throws Exception {
        // Built on the application context without launching the activity, so the game table holds
        // only what importQuestions adds here.
        dao = new GameDao(RuntimeEnvironment.getApplication());
        dao.importQuestions(new JSONObject("{\"questions\":["
                + "{\"id\":1,\"word\":\"brave\",\"gram\":3,\"meanings\":\"showing courage\",\"fonet\":\"\",\"verbet\":\"\","
                + "\"antonyms\":\"timid,cowardly,afraid\",\"synonyms\":\"bold,fearless,heroic\"},"
                + "{\"id\":2,\"word\":\"mend\",\"gram\":2,\"meanings\":\"to repair\",\"fonet\":\"\",\"verbet\":\"\","
                + "\"antonyms\":\"break,ruin\",\"synonyms\":\"fix,repair,patch\"},"
                + "{\"id\":1,\"word\":\"again\",\"gram\":3,\"meanings\":\"same pid\",\"fonet\":\"\",\"verbet\":\"\","
                + "\"antonyms\":\"a,b,c\",\"synonyms\":\"d,e,f\"},"
                + "{\"id\":3,\"word\":\"broken\"}]}"));
    }

    @Test
    public void importSkipsARepeatedPidAndStopsAtAMalformedEntry() {
        // Two rows: "again" is dropped for repeating pid 1, and the import ends at "broken", which
        // lacks most fields.
        assertEquals(2, DatabaseUtils.queryNumEntries(db(), "game"));
        Question first = dao.nextQuestion(0, 0, 0);
        assertEquals("brave", first.getQuestionText());
        // The row maps onto Question as options from meanings, terms from synonyms and meanings
        // from antonyms.
        assertEquals("showing courage", first.getOptions());
        assertEquals("bold,fearless,heroic", first.getTerms());
        assertEquals("timid,cowardly,afraid", first.getMeanings());
    }

    @Test
    public void incompleteGamesAreRemoved() {
        dao.removeIncompleteGames();
        // "mend", which has two antonyms where "brave" has three, is the row removed.
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "game"));
        assertEquals("brave", dao.nextQuestion(0, 0, 0).getQuestionText());
    }

    @Test
    public void nextQuestionFollowsPlaysSkipsAndTheFixedId() {
        // Nothing has been played, so asking with 1 gives null. Once brave is skipped, 0 gives
        // mend; once mend is played, 0 goes back to brave, while 1 now finds mend. With mend's id
        // and 2, that id is returned.
        assertNull(dao.nextQuestion(1, 0, 0));
        int brave = dao.nextQuestion(0, 0, 0).getId();
        assertTrue(dao.incrementSkipped(brave));
        int mend = dao.nextQuestion(0, 0, 0).getId();
        assertTrue(mend != brave);
        assertTrue(dao.incrementRounds(mend));
        assertEquals(brave, dao.nextQuestion(0, 0, 0).getId());
        assertEquals(mend, dao.nextQuestion(1, 0, 0).getId());
        assertEquals(mend, dao.nextQuestion(0, mend, 2).getId());
        // An id with no row reports false for both counters.
        assertFalse(dao.incrementRounds(99));
        assertFalse(dao.incrementSkipped(99));
    }

    @Test
    public void recordAnswerCountsAHitOrAMiss() {
        int id = dao.nextQuestion(0, 0, 0).getId();
        // The result is the recorded-answer form of Question: type, suffix, chosen, correct and
        // hit as passed.
        Question hit = dao.recordAnswer(id, 2, "brave", "b) Bold", "bold", true);
        assertEquals(2, hit.getType());
        assertEquals("brave", hit.getSuffix());
        assertEquals("b) Bold", hit.getChosenAnswer());
        assertEquals("bold", hit.getCorrectAnswer());
        assertTrue(hit.isHit());
        assertFalse(dao.recordAnswer(id, 3, "brave", "a) Bold", "timid", false).isHit());
        // Two answers give rounds 2, so each call adds one round plus one hit or one miss.
        try (Cursor c = db().rawQuery("SELECT rounds, hits, missed FROM game WHERE ID = " + id, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
            assertEquals(1, c.getInt(1));
            assertEquals(1, c.getInt(2));
        }
        // An unknown id gives null instead of a Question.
        assertNull(dao.recordAnswer(99, 1, "x", "x", "x", true));
    }

    @Test
    public void progressAccumulatesIntoTheRowOfTheDayAndMode() {
        // The arguments read as date, hits, missed, xp, time, mode: the two mode-0 calls for
        // 20261212 sum to 5 hits, 3 misses, 400 xp and 75 s over 2 rounds. Mode 1 and the next day
        // each get their own row, 3 in all.
        dao.updateProgress(20261212, 3, 1, 240, 30, 0);
        dao.updateProgress(20261212, 2, 2, 160, 45, 0);
        dao.updateProgress(20261212, 5, 5, 400, 60, 1);
        dao.updateProgress(20261213, 1, 0, 80, 10, 0);
        try (Cursor c = db().rawQuery("SELECT rounds, hits, missed, xp, timePlayed FROM user_progress"
                + " WHERE date = 20261212 AND type = 0", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
            assertEquals(5, c.getInt(1));
            assertEquals(3, c.getInt(2));
            assertEquals(400, c.getInt(3));
            assertEquals(75, c.getInt(4));
        }
        assertEquals(3, DatabaseUtils.queryNumEntries(db(), "user_progress"));
    }
}
