/*
 * Tests a full study round end to end, and the level-up and display that follow. playStudy plays
 * the learning step with one skip and five words, fifteen choice questions with one wrong, four
 * typed words and one skipped writing question. The tests then check the saved totals, the answers
 * list, level and XP on home, trimmed words and the pair-tile alpha.
 */
package com.brinorex.wordcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorex.wordcoach.quiz.AnswerAdapter;
import com.brinorex.wordcoach.quiz.Question;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class StudyGameTest extends AppTestCase {

    /** Plays a whole study round: wrongAt is the one choice question (0..14) answered wrong. */
    private void playStudy(int wrongAt) throws InterruptedException {
        startStudy();
        assertEquals(activity.getString(R.string.step_description_0), text(R.id.question_view));
        String skipped = text(R.id.word_view);
        tap(R.id.btn_skip);
        // Skipping replaces the word on screen.
        assertTrue(!skipped.equals(text(R.id.word_view)));
        for (int i = 0; i < 5; i++) {
            // Five learn taps bring in five words, matching the five rows later found with rounds
            // above zero.
            tap(R.id.btn_learn);
        }
        for (int i = 0; i < 15; i++) {
            // Fifteen choice questions, three per word for the five words.
            answer(i != wrongAt);
        }
        assertEquals(activity.getString(R.string.step_description_4), text(R.id.question_view));
        for (int i = 0; i < 4; i++) {
            String word = questionShown()[0];
            // A lone second letter is typed and then erased, proving back_letter empties the word,
            // before the whole word is typed.
            type(word.substring(1, 2));
            tap(R.id.back_letter);
            assertEquals("", text(R.id.word_view));
            type(word);
            assertEquals(word, text(R.id.word_view));
            oneSecond();
        }
        // A second tap within the one-second delay must not skip or count once more.
        tap(R.id.btn_skip_writing);
        tap(R.id.btn_skip_writing);
        oneSecond();
    }

    @Test
    public void studyRoundEndsOnTheResultScreenAndSavesTheTotals() throws Exception {
        launch();
        playStudy(3);

        assertTrue(shown(R.id.finishGameScreen));
        // Hits 18 = 14 right choices + 4 written words; misses 2 = the wrong choice + the skipped
        // writing; XP 4320 = 18 × 3 × 80.
        int xp = 18 * 3 * 80;
        assertEquals("+" + xp + " XP", text(R.id.printFinishedGains));
        assertEquals(1, prefs().getInt("rounds", 0));
        assertEquals(18, prefs().getInt("hits", 0));
        assertEquals(2, prefs().getInt("defeat", 0));
        assertEquals(xp, prefs().getInt("user_xp", 0));
        try (Cursor c = db().rawQuery("SELECT rounds, hits, missed, xp, type, date FROM user_progress", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(18, c.getInt(1));
            assertEquals(2, c.getInt(2));
            assertEquals(xp, c.getInt(3));
            assertEquals(0, c.getInt(4));
            assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()), c.getString(5));
        }
        // One skip from the learning step; five words played.
        try (Cursor c = db().rawQuery("SELECT SUM(skipped), SUM(rounds > 0) FROM game", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(5, c.getInt(1));
        }

        tapSeeAnswers();
        RecyclerView answers = activity.findViewById(R.id.recyclerViewAnswers);
        // 20 answers = 15 choices + 5 writing. Position 3 is the wrong meaning answer, with its
        // correct answer shown; position 19 is the skipped writing, recorded as "x" with no
        // correct answer shown.
        assertEquals(20, answers.getAdapter().getItemCount());
        View miss = answers.getLayoutManager().findViewByPosition(3);
        assertEquals(activity.getString(R.string.meaning), ((TextView) miss.findViewById(R.id.question_type_view)).getText().toString());
        assertTrue(miss.findViewById(R.id.correct_answer_view).isShown());
        View writing = answers.getLayoutManager().findViewByPosition(19);
        assertEquals(activity.getString(R.string.writing), ((TextView) writing.findViewById(R.id.question_type_view)).getText().toString());
        assertEquals("x", ((TextView) writing.findViewById(R.id.user_answer_view)).getText().toString());
        assertTrue(!writing.findViewById(R.id.correct_answer_view).isShown());

        tap(R.id.btn_close_result);
        assertTrue(shown(R.id.contentHome));
        assertEquals("1", text(R.id.roundsView));
        assertEquals("18", text(R.id.hits));
        assertEquals("2", text(R.id.mistakes));
    }

    @Test
    public void levelRisesWhileXpPassesTheLevelPrice() throws Exception {
        // 3679 + 4320 from the round = 7999: past the prices of levels 1 to 4 (800, 1600, 2400,
        // 3200) and just short of level 5's, which the fifth level doubles to 8000.
        prefs().edit().putInt("user_xp", 3679).commit();
        launch();
        playStudy(3);
        // The level is polled in preferences for up to ten seconds instead of being read at once.
        for (int i = 0; i < 100 && prefs().getInt("user_lvl", 1) < 5; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1500);
        assertEquals(5, prefs().getInt("user_lvl", 1));
        tap(R.id.finishedButton);
        assertEquals("Lv. 5", text(R.id.lvView));
        // 7999 XP shows as "8.0 k XP" after scaling to one decimal.
        assertEquals("8.0 k XP", text(R.id.xpView));
    }

    @Test
    public void aWordWithSpacesAroundIsWrittenWithoutThem() throws Exception {
        launch();
        // A trailing space on every word; the letter tiles must still number the trimmed word's
        // letters.
        db().execSQL("UPDATE game SET word = word || ' '");
        startStudy();
        for (int i = 0; i < 5; i++) {
            tap(R.id.btn_learn);
        }
        for (int i = 0; i < 15; i++) {
            answer(true);
        }
        String word = questionShown()[0].trim();
        assertEquals(word.length(), ((ViewGroup) activity.findViewById(R.id.btn_letters_layout)).getChildCount());
        type(word);
        assertEquals(word, text(R.id.word_view));
    }

    @Test
    public void aRecycledPairTileIsDimmedOnlyWhileNotSelectable() {
        launch();
        // The raw cast allows createViewHolder and bindViewHolder on a plain ViewHolder. The first
        // tile is not selectable, the second is.
        RecyclerView.Adapter<RecyclerView.ViewHolder> tiles = (RecyclerView.Adapter) new AnswerAdapter(Arrays.asList(
                new Question(1, 1, "calm", 0, false, false), new Question(2, 1, "quiet", 0, true, false)), 2, activity, null);
        RecyclerView.ViewHolder holder = tiles.createViewHolder(new FrameLayout(activity), 0);
        tiles.bindViewHolder(holder, 0);
        assertEquals(0.3f, holder.itemView.getAlpha(), 0f);
        // Rebinding the same holder to the selectable tile must bring alpha back from 0.3 to 1.
        tiles.bindViewHolder(holder, 1);
        assertEquals(1f, holder.itemView.getAlpha(), 0f);
    }

    private void tapSeeAnswers() {
        // See-answers has no id used here, so it is found by its text inside the bottom box.
        View button = findText(activity.findViewById(R.id.bottomBox), activity.getString(R.string.see_answers));
        button.performClick();
        idle();
    }
}
