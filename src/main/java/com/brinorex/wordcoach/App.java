/*
 * On process start, opens the private USER_PREFS store, wraps it in the static UserPrefs and
 * registers today's date as a yyyyMMdd integer, which seeds first-run defaults on first launch.
 */
package com.brinorex.wordcoach;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class App extends Application {
    private static UserPrefs userPrefs;
    SharedPreferences sharedPrefs;
    int todayDate;
    @Override
    public void onCreate() {
        super.onCreate();
        sharedPrefs = getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);
        userPrefs = new UserPrefs(sharedPrefs);
        todayDate = Integer.parseInt(FormatUtils.normalizeDate(String.valueOf(new Date())));
        userPrefs.registerAccess(todayDate);
    }
}
