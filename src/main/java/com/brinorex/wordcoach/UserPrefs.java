/*
 * Wraps one SharedPreferences store with the player's totals, level, bits, flags and purchase
 * state. Getters read fixed keys with defaults such as level 1 and zero counters. Each writer
 * opens a fresh editor into the shared editor field, puts its keys and calls apply, which updates
 * the in-memory values at once, so later getters see them.
 */
package com.brinorex.wordcoach;

import android.content.SharedPreferences;
import android.util.Log;

class UserPrefs {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    UserPrefs(SharedPreferences prefs) { this.prefs = prefs; }

    private int getUserBits() {
        return prefs.getInt("user_bits", 0);
    }

    /**
     * Price is level times 800, plus that price times level/5 in integer division: level 4 costs
     * 3200, level 5 costs 4000 + 4000 = 8000, level 10 costs 8000 + 16000 = 24000.
     */
    static int calcPrice(int currentLvl){
        int price = currentLvl * 800;
        int discount = currentLvl / 5;
        return price + (discount * price);
    }

    /**
     * Stores both flags, the item name and the current time in milliseconds in one apply; returns
     * true unconditionally.
     */
    public boolean unlockPremium(String purchasedItem) {
        editor = prefs.edit();
        editor.putBoolean("is_premium", true);
        editor.putBoolean("purchased", true);
        editor.putString("item_purchased", purchasedItem);
        editor.putLong("last_data_purchase", System.currentTimeMillis());
        editor.apply();
        return true;
    }

    public boolean isDbDeleted() {
        return prefs.getBoolean("insuficiente_db_deleted", false);
    }

    public int getDefeats() {
        return prefs.getInt("defeat", 0);
    }

    int getFirstAccess() {
        return prefs.getInt("first_access", 0);
    }

    boolean isFlowReviewed() {
        return prefs.getBoolean("flow_review", false);
    }

    /**
     * One key per position, e.g. pos 3 reads game_revision_3; unset positions count as not done.
     */
    boolean isRevisionDone(int pos) {
        return prefs.getBoolean("game_revision_" + pos, false);
    }

    int getHits() {
        return prefs.getInt("hits", 0);
    }

    int getUserLevel() {
        return prefs.getInt("user_lvl", 1);
    }

    int getStartValue() {
        return prefs.getInt("start_value", 0);
    }

    int getRounds() {
        return prefs.getInt("rounds", 0);
    }

    long getTimePlayed() {
        return prefs.getLong("time_played", 0);
    }

    int getUserXp() {
        return prefs.getInt("user_xp", 0);
    }

    public int getHeartLimit() {
        return isPremium() ? 5 : 3;
    }

    boolean hasEvaluated() {
        return prefs.getBoolean("has_evaluate", false);
    }

    public boolean isPremium() {
        return prefs.getBoolean("is_premium", false);
    }

    public boolean isPurchased() {
        return prefs.getBoolean("purchased", false);
    }

    void markEvaluated() {
        editor = prefs.edit();
        editor.putBoolean("has_evaluate", true);
        editor.apply();
    }

    void markFlowReviewed() {
        editor = prefs.edit();
        editor.putBoolean("flow_review", true);
        editor.apply();
    }

    void saveRoundResult(int questions, int hits, int defeat, int points, int timePlayed, int bits) {

        Log.i("xwordx", "XP: " + points +
                ", TEMPO: " + timePlayed
                + ", Corretas: " + hits
                + ", Erradas: " + defeat);

        editor = prefs.edit();

        // Each total becomes the stored value plus the argument, e.g. 10 stored hits and hits 4
        // give 14; the getters still see pre-edit values because puts stay invisible until apply.
        editor.putInt("hits", getHits() + hits);
        editor.putInt("user_xp", getUserXp() + points);
        editor.putInt("user_bits", getUserBits() + bits);
        editor.putInt("defeat", getDefeats() + defeat);
        editor.putLong("time_played", getTimePlayed() + timePlayed);
        // Rounds grows by exactly one per call.
        editor.putInt("rounds", getRounds() + 1);

        editor.apply();
    }

    void markRevisionDone(int pos) {
        editor = prefs.edit();
        editor.putBoolean("game_revision_" + pos, true);
        editor.apply();
    }

    /**
     * last_date is written on every call; first_access 0 marks a fresh store, so 100 bits, 3
     * hearts, sound on and version_update 1 are set only then, in the same apply.
     */
    void registerAccess(int todayDate) {
        editor = prefs.edit();
        editor.putInt("last_date", todayDate);
        if (getFirstAccess() == 0){
            editor.putInt("first_access", todayDate);
            editor.putInt("user_bits", 100);
            editor.putInt("hearts", 3);
            editor.putBoolean("sound", true);
            editor.putInt("version_update", 1);
        }

        editor.apply();

    }

    void markDbDeleted() {
        editor = prefs.edit();
        editor.putBoolean("insuficiente_db_deleted", true);
        editor.apply();
    }

    void levelUp() {
        editor = prefs.edit();
        // A fresh store reads the default 1 and becomes level 2.
        editor.putInt("user_lvl", getUserLevel() + 1);
        editor.apply();
    }
}
