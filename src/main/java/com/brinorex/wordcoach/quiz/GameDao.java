/*
 * Reads and writes the game and user_progress tables through the shared AppDatabase.
 * importQuestions inserts one game row per JSON entry, removeIncompleteGames deletes active rows
 * short of synonyms or antonyms, nextQuestion picks one active row by mode and play counters, and
 * recordAnswer, incrementRounds and incrementSkipped bump a row's counters by ID. updateProgress
 * keeps one user_progress row per date and mode type. Counter updates read the row, add in Java
 * and write back in a second statement; the ID-based ones return null or false when the ID has no
 * row.
 */
package com.brinorex.wordcoach.quiz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.brinorex.wordcoach.AppDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDao{
    /**
     * Static, so every GameDao shares the AppDatabase set by the latest constructor, which is
     * always the same singleton.
     */
    public static AppDatabase db;

    public GameDao(Context context){
        db = AppDatabase.getInstance(context);
    }

    /**
     * New rows start with zero counters and active 1; columns not put here, such as lvl and fav,
     * stay null, and a pid already in the table is ignored by its UNIQUE rule.
     */
    private void insertGame (int pid, String word, String meanings, String fonet, String verb, String antonyms, String synonyms, int gram){
        ContentValues cv = new ContentValues();
        cv.put("pid", pid);
        cv.put("word", word);
        cv.put("meanings", meanings);
        cv.put("fonet", fonet);
        cv.put("verbet", verb);
        cv.put("antonyms", antonyms);
        cv.put("synonyms", synonyms);
        cv.put("gram", gram);
        cv.put("rounds", 0);
        cv.put("hits", 0);
        cv.put("missed", 0);
        cv.put("skipped", 0);
        cv.put("active", 1);
        db.getDatabase().insert("game", null, cv);

    }

    /**
     * Returns null when no game row has this id; otherwise the returned Question is built from the
     * arguments, not from the row.
     */
    public Question recordAnswer(int id, int type, String word, String chosen, String correct, boolean isHit) {

        Question question = null;

        // SQL Query
        String sql = "SELECT ID, rounds, hits, missed, synonyms, antonyms FROM game WHERE id = " + id + " LIMIT 1";
        Cursor c = db.getDatabase().rawQuery(sql, null);

        if (c.moveToFirst()){
            // All three counters are read and incremented, but only rounds and one of hits or
            // missed are written: rounds 2, hits 1, missed 0 with isHit true become rounds 3, hits
            // 2, missed 0.
            int updateRounds = c.getInt(c.getColumnIndex("rounds")) + 1;
            int hits = c.getInt(c.getColumnIndex("hits")) + 1;
            int missed= c.getInt(c.getColumnIndex("missed")) + 1;

            // Update table
            ContentValues cv = new ContentValues();
            cv.put("ID", id);
            cv.put("rounds", updateRounds);

            if (isHit) {
                cv.put("hits", hits);
            } else{
                cv.put("missed", missed);
            }
            // The cursor is closed before the update on both branches.
            c.close();
            db.getDatabase().update("game", cv,"ID=?",new String[]{""+id});
            question = new Question(type, word, chosen, correct, isHit);
        } else {
            c.close();
        }

        return question;
    }

    public boolean removeIncompleteGames() {
        String sql = "SELECT ID, synonyms, antonyms FROM game WHERE active = 1";
        Cursor c = db.getDatabase().rawQuery(sql, null);

        while (c.moveToNext()) {
            // Remove o jogo se tiver menos de três sinônimos ou antônimos
            int id = c.getInt(c.getColumnIndex("ID"));

            String synonyms = c.getString(c.getColumnIndex("synonyms"));
            String antonyms= c.getString(c.getColumnIndex("antonyms"));

            // split(",") counts comma-separated parts: "a,b" gives 2 and is deleted, "a,b,c" gives
            // 3 and stays; an empty string gives 1 and is deleted.
            if (synonyms.split(",").length < 3 || antonyms.split(",").length < 3){
                db.getDatabase().delete("game","ID=?",new String[]{""+id});
            }

        }
        c.close();
        return true;
    }

    /**
     * Each entry needs id, word, gram, meanings, fonet, verbet, antonyms and synonyms, and the
     * JSON id becomes pid. A missing key or a non-numeric id or gram throws, ends the loop and is
     * printed, leaving entries already inserted in place.
     */
    public void importQuestions(JSONObject json){

        try {
            JSONArray jArray = json.getJSONArray("questions");
            // Extract data from json and store it in the game table
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                int pid = json_data.getInt("id");
                String word = json_data.getString("word");
                int gram = json_data.getInt("gram");
                String meanings = json_data.getString("meanings");
                String fonet = json_data.getString("fonet");
                String verbet = json_data.getString("verbet");
                String antonyms = json_data.getString("antonyms");
                String synonyms = json_data.getString("synonyms");

                // Each insert is its own statement with no enclosing transaction.
                insertGame(pid, word, meanings, fonet, verbet, antonyms, synonyms, gram);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the update touched a row; an unknown id returns false without
     * writing.
     */
    public boolean incrementRounds(int id) {
        String sql = "SELECT rounds FROM game WHERE id = " + id + " LIMIT 1";
        Cursor c = db.getDatabase().rawQuery(sql, null);
        boolean transaction = false;
        if (c.moveToFirst()){
            int currentRounds = c.getInt(c.getColumnIndex("rounds")) + 1;

            ContentValues cv = new ContentValues();
            cv.put("ID", id);
            cv.put("rounds", currentRounds);
            c.close();
            int nr = db.getDatabase().update("game", cv,"ID=?",new String[]{""+id});
            transaction = (nr > 0);
        } else{
            c.close();
            transaction = false;
        }
        return transaction;
    }

    /**
     * With mode 1, only questions already played are picked, least played first. A non-zero
     * etapaSQL picks the row whose ID is fixedId. Otherwise the least played and least hit
     * question comes first.
     */
    public Question nextQuestion(int mode, int fixedId, int etapaSQL) {
        // Ties after rounds and hits go to more misses, then fewer skips; a never-played row with
        // rounds 0 comes before any row with rounds 1.
        String sqlRule = " ORDER BY rounds ASC, hits ASC, missed DESC, skipped ASC";
        Log.i("xcoachx", "Etapa SQL :" + etapaSQL + ", next id: " + fixedId );

        // Each rule is appended right after WHERE active = 1, so it must start with AND or ORDER
        // BY; mode 1 wins over etapaSQL, and the ID rule needs no order since ID is the primary
        // key.
        if (mode == 1)
            sqlRule = " AND rounds > 0 ORDER BY rounds ASC, skipped ASC";
        else if (etapaSQL != 0)
            sqlRule = " AND ID = " + fixedId;

        // Inactive rows are never returned; LIMIT 1 keeps the first row of the chosen order.
        String sql = "SELECT ID, pid, word, fonet, meanings, synonyms, antonyms  FROM game WHERE active = 1"
                + sqlRule + " LIMIT 1";

        Cursor cursor = db.getDatabase().rawQuery(sql, null);

        // Returns null when nothing matches, such as mode 1 before any round has been played.
        if (!cursor.moveToFirst()){
            cursor.close();
            return null;
        }else{
            // Only these seven columns are read, so counters do not reach the returned Question.
            int id = cursor.getInt(cursor.getColumnIndex("ID"));
            int pid = cursor.getInt(cursor.getColumnIndex("pid"));
            String word = cursor.getString(cursor.getColumnIndex("word"));
            String fonet = cursor.getString(cursor.getColumnIndex("fonet"));
            String meanings = cursor.getString(cursor.getColumnIndex("meanings"));
            String synonyms = cursor.getString(cursor.getColumnIndex("synonyms"));
            String antonyms= cursor.getString(cursor.getColumnIndex("antonyms"));
            cursor.close();
            return new Question(id, pid, word, fonet, meanings, synonyms, antonyms);
        }

    }

    /**
     * Merges one round into the row for this date and type: an existing row gets each total plus
     * the argument and rounds plus 1, e.g. 5 hits plus 3 gives 8; a missing row is inserted with
     * rounds 1.
     */
    public void updateProgress(int today, int hits, int defeat, int points, int timePlayed, int modoType) {

        String sql = "SELECT ID, date, hits, missed, rounds, xp, timePlayed FROM user_progress WHERE date = " + today + " AND type = " + modoType + " LIMIT 1";
        Cursor cursor = db.getDatabase().rawQuery(sql, null);

        if (cursor.getCount() > 0){

            if (cursor.moveToFirst()){
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                int actualHits = cursor.getInt(cursor.getColumnIndex("hits"));
                int missed = cursor.getInt(cursor.getColumnIndex("missed"));
                int playTime = cursor.getInt(cursor.getColumnIndex("timePlayed"));
                int rounds = cursor.getInt(cursor.getColumnIndex("rounds"));
                int xp = cursor.getInt(cursor.getColumnIndex("xp"));
                cursor.close();

                ContentValues values = new ContentValues();
                values.put("hits", actualHits + hits);
                values.put("missed", missed + defeat);
                values.put("timePlayed", playTime + timePlayed);
                values.put("rounds", rounds + 1);
                values.put("xp", xp + points);

                db.getDatabase().update("user_progress", values,"ID=?",new String[]{""+id});
            }

        }else{
            cursor.close();
            ContentValues cv = new ContentValues();
            cv.put("date", today);
            cv.put("hits", hits);
            cv.put("missed", defeat);
            cv.put("timePlayed", timePlayed);
            cv.put("xp", points);
            cv.put("rounds", 1);
            cv.put("type", modoType);
            db.getDatabase().insert("user_progress", null, cv);
        }
    }

    /**
     * Same read-then-write pattern as incrementRounds, on skipped, which is the last tie-break of
     * nextQuestion's default order.
     */
    public boolean incrementSkipped(int id) {
        String sql = "SELECT skipped FROM game WHERE id = " + id + " LIMIT 1";
        Cursor c = db.getDatabase().rawQuery(sql, null);
        boolean transaction = false;
        if (c.moveToFirst()){
            int s = c.getInt(c.getColumnIndex("skipped")) + 1;

            // Update table
            ContentValues cv = new ContentValues();
            cv.put("ID", id);
            cv.put("skipped", s);
            c.close();
            int nr = db.getDatabase().update("game", cv,"ID=?",new String[]{""+id});
            transaction = (nr > 0);
        } else {
            c.close();
            transaction = false;
        }

        return transaction;
    }

}
