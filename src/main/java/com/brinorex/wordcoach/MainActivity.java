/*
 * Runs a vocabulary quiz on one screen, switching between a home panel with level and XP stats, a
 * play panel, a result panel and a premium panel by toggling view visibility. onCreate calls
 * initViews, which binds views, creates userPrefs and questionRepo and calls setupListeners to
 * import question data; refreshStats then shows home and initBilling connects billing. startGame
 * picks study mode (mode 0, five steps of five questions, roundMode 0 to 4) or practice mode (mode
 * 1, a random question type each time) and calls showNextQuestion, which sets correctKey,
 * referencedAnswer and the visible widgets. The answer handlers update index, score and the hit
 * and miss counters and record each answer through questionRepo. After a one-second delay they
 * return to showNextQuestion or to showGameResult, which saves the totals and starts a
 * once-a-second level-up check; ads, the review prompt and purchases run through callbacks that
 * share these instance fields.
 */
package com.brinorex.wordcoach;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorex.wordcoach.purchase.ProductItem;
import com.brinorex.wordcoach.purchase.PurchaseAdapter;
import com.brinorex.wordcoach.quiz.AnswerAdapter;
import com.brinorex.wordcoach.quiz.GameDao;
import com.brinorex.wordcoach.quiz.Question;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnAnswerListener, but its onAnswerRecorded body is empty, so a call to it has no
 * effect here.
 */
public class MainActivity extends AppCompatActivity implements OnAnswerListener {

    /**
     * Static and reassigned by every new instance in initViews; most methods read it, so they rely
     * on initViews having run first.
     */
    private static UserPrefs userPrefs;
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchaseListener;
    /**
     * rateUsButton and moreAppsButton are made visible by setupListeners only after at least five
     * rounds without an evaluation.
     */
    MaterialButton finishedButton, rateUsButton, moreAppsButton;
    private AdView gameBannerAd, endingBannerAd;
    FrameLayout adsGameFrame, adsEndingFrame;
    /**
     * Views bound in initViews. skipButton belongs to study step 0 and is hidden from step 1 on
     * and in practice; skipWritingButton is shown only in step 4.
     */
    TextView xpView, lvView, questionView, wordView, skipButton,
            hitsView, mistakesView, roundsView, gainsView,
            timePlayedView, finishedMessageView, meaningView,
            skipWritingButton;
    CardView practiceButton;
    RecyclerView answersRecycler;
    /**
     * Holds the parsed question asset in its single slot; it is filled only by loadQuestionData
     * and then handed to questionRepo.importQuestions.
     */
    JSONObject[] questionsJson;
    /**
     * Theme and palette colors resolved once in initViews. todayDate is the normalized current
     * date as an int and keys the per-day progress written in showGameResult.
     */
    private int grayColor, snackbarTextColor, accentColor,
            primaryVariantColor, onPrimaryColor, todayDate;
    /**
     * referencedAnswer is the expected answer of the current question, set per step in
     * showNextQuestion and stored with each recorded answer; in step 4 the typed letters must
     * equal it exactly. clickedButtonName keeps the resource entry name of the last answer button
     * tapped.
     */
    private String referencedAnswer, clickedButtonName;
    /**
     * Per-question text state: meaning is the correct option last passed to insertCorrectOption,
     * typedAnswer grows by one letter per tap in step 4, and terms and meanings are the current
     * question's comma-separated lists whose first entries serve as correct options. pendingTitle
     * is the message body of the leave-game dialog.
     */
    private String pendingTitle = "", meaning = "", typedAnswer = "",
            terms = "", meanings = "", questionText = "";
    TextView answerButton1, answerButton2, answerButton3, answerButton4;
    private ImageView ballImage, step1View, step2View, step3View, step4View, step5View;
    private ProgressBar progressBar;
    private GameDao questionRepo;
    InterstitialAd interstitialAd;
    ReviewManager reviewManager;
    ReviewInfo reviewInfo;
    ConstraintLayout optionsBox, pairsBox, stepsBox, questionBox, gameScreen, finishGameScreen;
    View contentHome, contentPlay, contentPremium, decorView;
    ImageView backLetterView;
    FlexboxLayout lettersLayout;
    Timer playTimer, checkTimer;
    LinearLayout.LayoutParams letterParams;
    SharedPreferences prefs;
    LinearLayout progressLayout;
    TextView learnButton;
    NestedScrollView resultScroll;
    Window window;
    DisplayMetrics metrics;
    /**
     * Backgrounds for the typed-word field in step 4: the blank one while typing, the hit one once
     * the word matches.
     */
    Drawable letterBlankDrawable = null, letterHitDrawable = null;
    /**
     * One slot per letter button in step 4, written at the index of each character of the trimmed
     * word, so the word must have at most 20 characters.
     */
    private TextView[] letterViews = new TextView[20];
    /**
     * Per-session lists recreated by startGame. answerHistory feeds the answer review; reviewQueue
     * gathers the words learned in step 0 and, once it holds rounds entries, fixes the question
     * order of the review steps; scrambledLetters holds the letters of step 4; the four answer-id
     * lists each gain one entry per chosen option in chooseQuestion.
     */
    List<Question> answerHistory, scrambledLetters, answerTermIds,
            answerTermHits, answerSolutionIds, answerDefinitionIds, reviewQueue;
    /**
     * String ids picked by roundMode - 1 in practice mode, where roundMode is drawn from 1 to 3.
     */
    final int[] questionTypeNames = new int[]{
            R.string.question_type_m1,
            R.string.question_type_m2,
            R.string.question_type_m3};
    /**
     * String ids picked by roundMode in study mode; roundMode runs 0 to 4, one entry per step.
     */
    final int[] stepDescriptions = new int[]{
            R.string.step_description_0,
            R.string.step_description_1,
            R.string.step_description_2,
            R.string.step_description_3,
            R.string.step_description_4};
    Activity activity;
    Context context;
    TimerTask playTimerTask;
    TimerTask checkTimerTask;
    /**
     * Static so the dialog shown by showLoadingDialog can be dismissed at the end of startGame's
     * posted setup; each call to showLoadingDialog replaces the reference.
     */
    static AlertDialog loadingDialog;
    SkuDetailsParams.Builder skuParamsBuilder;

    /**
     * Session flags. paused is set by showAlertDialog and cleared when it is dismissed; atHome and
     * startedGame choose what onBackPressed, onPause and onResume do; stopped marks that the
     * result panel is showing.
     */
    private boolean paused = false, answered = false, roundEnded = false, atHome = true,
            startedGame = false, stopped = false;
    /**
     * Written by the level-up check on its Timer thread: true after a tick that leveled the user
     * up, false once the XP is below the next threshold.
     */
    boolean leveledUp = false;
    /**
     * Game counters, most of them cleared by resetGame. In study mode index counts questions
     * inside the current step and wraps at rounds; in practice it counts the whole session.
     * correctKey is the 1-based answer button holding the right option, multiplier scales the 80
     * XP given per correct answer, and mode picks study (0) or practice (1).
     */
    private int wrongTimes = 0, rightTimes = 0, score = 0, duration = 0, lvl = 1, startScore = 0,
            currentXp = 0, multiplier = 0, correctKey = 0, index = 0, rounds = 0,
            startValue = 0, questionId = 0, mode = 0, roundMode = 0;
    /**
     * currentRound and sessionStartValue are set in startGame; termIndex and meaningIndex are
     * random values from 0 to 9 drawn per question and stored in the Question records of each
     * answer.
     */
    private int currentRound, letterSeed, sessionStartValue, termIndex, meaningIndex;

    /**
     * Returns to the home panel; refreshStats reloads the stats and resets the game state on the
     * way.
     */
    public void btnClose(View view) {
        refreshStats();
    }

    /**
     * Switches from the finish panel to the answer review: the recycler lists the answers recorded
     * in answerHistory during the session, in the order they were given. For non-purchasers the
     * ending banner is destroyed first.
     */
    public void viewGabarito(View view) {
        if(!userPrefs.isPurchased()){
            if(endingBannerAd != null){
                endingBannerAd.destroy();
            }
        }
        resultScroll.setVisibility(View.VISIBLE);
        finishGameScreen.setVisibility(View.GONE);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        answersRecycler.setLayoutManager(llm);
        AnswerAdapter itemAdapter = new AnswerAdapter(answerHistory,0, context, null);
        answersRecycler.setAdapter(itemAdapter);
        Log.i("xcoachx", "mostrou respostas. Tamanho: "+answerHistory.size()+", "+ answersRecycler.isShown());
    }

    /**
     * Deletes the last typed letter in step 4; with nothing typed it does nothing.
     */
    public void backLetter(View view) {
        int sz = typedAnswer.length();
        if(sz > 0) {
            typedAnswer = typedAnswer.substring(0,sz-1);
            wordView.setText(typedAnswer);
        }
    }

    /**
     * Rebuilds the home panel: it resets the game, shows the saved totals and fills the level bar
     * with the share of XP earned inside the current level, then may offer the review flow and
     * drops the banners.
     */
    private void refreshStats() {
        lvl = userPrefs.getUserLevel();
        int nextLvlScore = UserPrefs.calcPrice(lvl);
        startScore = UserPrefs.calcPrice(lvl - 1);
        currentXp = userPrefs.getUserXp();
        resetGame();
        contentHome.setVisibility(View.VISIBLE);
        this.contentPlay.setVisibility(View.GONE);
        contentPremium.setVisibility(View.GONE);
        xpView.setText(getString(R.string.x_sxp, FormatUtils.humanCount(currentXp)));
        lvView.setText(getString(R.string.lv_x, userPrefs.getUserLevel()));
        roundsView.setText(String.valueOf(userPrefs.getRounds()));
        hitsView.setText(String.valueOf(userPrefs.getHits()));
        mistakesView.setText(String.valueOf(userPrefs.getDefeats()));
        timePlayedView.setText(FormatUtils.formatDuration(userPrefs.getTimePlayed()));
        // Worked example, say calcPrice(2) is 200, calcPrice(3) is 500 and the user is level 3
        // with 350 XP: progress = (350 - 200) * 100 = 15000, nextLvlScore becomes 300, and 15000 /
        // 300 gives 50. At level 1 the whole threshold is the range. Integer division truncates,
        // so 299 of 300 gives 99.
        int progress;
        if(lvl == 1){
            progress = currentXp * 100;
        }else{
            // progress is measured from the previous level's threshold
            progress = (currentXp - startScore) * 100;
            nextLvlScore -= startScore;
        }
        progress = progress / nextLvlScore;
        // A progress of zero or less skips the update and leaves the bar as it was.
        if (progress > 0) {
            try {
                ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
                // Bigger fills animate longer so the bar moves at a similar speed. At progress 50
                // it is 5000 / (12 - 5 + 1) = 625 ms; at progress 100 it is 5000 / 3 = 1666 ms.
                animation.setDuration((5000 / (12 - progress / 10 + 1)));
                animation.setInterpolator(new LinearInterpolator());
                animation.start();
            }catch (Exception e){
                progressBar.setProgress(progress);
            }
        }
        // The in-app review is offered only when neither flag is set, more than ten rounds were
        // played and initViews has obtained reviewInfo; whatever the outcome, completion marks the
        // flow as reviewed.
        if (!userPrefs.isFlowReviewed() && !userPrefs.hasEvaluated() && userPrefs.getRounds() > 10) {
            if(reviewInfo != null){
                reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task -> userPrefs.markFlowReviewed());
            }
        }

        // For non-purchasers both banners are dropped on every return home; loadGameBanner and
        // loadEndingBanner create new ones when needed.
        if(!userPrefs.isPurchased()){
            if(gameBannerAd != null){
                gameBannerAd.destroy();
            }
            if (endingBannerAd != null) {
                endingBannerAd.destroy();
            }
        }
    }

    /**
     * Returns the play state to idle values: both timers stop, counters and flags go back to zero
     * or false, the step icons are grayed and the result balls removed. answered is left as it is;
     * showNextQuestion clears it for the next question.
     */
    private void resetGame() {
        // Both cancels tolerate a timer that was never created, which is the case on the first
        // call coming from onCreate.
        cancelPlayTimer();
        cancelCheckTimer();
        questionView.setText(R.string.loading);
        atHome = true;
        roundEnded = false;
        startedGame = false;
        paused = false;
        stopped = false;
        this.mode = 0;
        roundMode = 0;
        correctKey = 0;
        score = 0;
        wrongTimes = 0;
        rightTimes = 0;
        duration = 0;
        index = 0;
        step1View.setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
        step2View.setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
        step3View.setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
        step4View.setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
        step5View.setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
        progressLayout.removeAllViews();
        contentPlay.setVisibility(View.GONE);
        resultScroll.setVisibility(View.GONE);
        pairsBox.setVisibility(View.GONE);
        optionsBox.setVisibility(View.GONE);
        questionBox.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        if(!userPrefs.isPurchased()){
            if(gameBannerAd != null){
                gameBannerAd.destroy();
            }
            if (endingBannerAd != null) {
                endingBannerAd.destroy();
            }
        }
    }

    /**
     * Creates the billing client with onPurchasesUpdated as its purchase listener and connects it.
     * When setup reports a() equal to 0, the product list is queried for the premium panel and the
     * user's existing in-app purchases are passed to consumePurchase, which unlocks premium if it
     * is not yet unlocked. Any exception here is logged and billing stays unset.
     */
    private void initBilling() {
        try {
            purchaseListener = (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases);
            BillingClient.Builder b = BillingClient.newBuilder(activity);
            b.setListener(purchaseListener);
            b.b();
            billingClient = b.a();
            billingClient.startConnection(new BillingClientStateListener() {
                // Each returned purchase goes to consumePurchase; a null list makes requireNonNull
                // throw.
                private void queryPurchases(BillingResult billingResult1, List<Purchase> list) {
                    for (Purchase purchase : Objects.requireNonNull(list)) {
                        consumePurchase(purchase);
                    }
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.a() == 0) {
                        loadSkuDetails();
                        billingClient.queryPurchasesAsync("inapp", (billingResult1, list) -> queryPurchases(billingResult1, list));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() { }
            });
        } catch (Exception e) {
            Log.e("SUDOKU OFFLINE ERROR", "INITIALIZE BillingClient: " + e);
        }
    }

    /**
     * Deletes the app cache directory with everything in it, printing and swallowing any failure;
     * onPause calls it when no game is running.
     */
    static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            MainActivity.deleteRecursive(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh Timer whose task runs once a second after a one-second delay. Each tick
     * levels the user up while the saved XP reaches the price of the current level, so XP that
     * covers two levels is applied over two ticks; the first tick that finds XP below the
     * threshold cancels the timer.
     */
    private void startCheckLoop() {
        checkTimer = new Timer();
        // TimerTask é uma classe abstrata, logo você pode criar uma classe anônima de TimerTask.
        // Nessa classe anônima, você sobrescreve o metodo run dela.
        checkTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (userPrefs.getUserXp() >= UserPrefs.calcPrice(userPrefs.getUserLevel())){
                    userPrefs.levelUp();
                    leveledUp = true;
                }else{
                    cancelCheckTimer();
                    leveledUp = false;
                }
            }
        };
        startCheckTimer();
    }

    /**
     * Depth-first delete: children go first because a directory must be empty before its delete
     * succeeds. The first failed child stops the walk and returns false, leaving the rest in
     * place; null or a path that is neither file nor directory also returns false. The given
     * directory itself is removed too.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if(children != null) {
                for (String child : children) {
                    boolean ok = deleteRecursive(new File(fileOrDirectory, child));
                    if (!ok) return false;
                }
            }
            return fileOrDirectory.delete();
        }
        if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }

    private void onRoundCompleted() {
        // a study step ends after every "rounds" questions; then the next step begins
        if(++index == rounds) {
            roundMode++;
            index = 0;
            // Entering step 1 sorts reviewQueue once by getTimestamp, ascending; steps 2 to 4
            // reuse that order through index in showNextQuestion.
            if (roundMode == 1) {
                Collections.sort(reviewQueue, (a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest: 6 dp at density 2.75 is
     * 16.5, plus 0.5 is 17.0, which casts to 17.
     */
    private int dpToPx(float dp) {
        return (int) (dp * this.metrics.density + 0.5F);
    }

    /**
     * Builds a non-cancelable dialog in code: bold title, optional HTML message, a 190 dp accent
     * button and an optional plain text button. Clicks go to onRateChoice and onSecondaryChoice
     * with the same action code, so what each button does depends on action.
     */
    private void showMessageDialog(Context c, int title, String text, int buttonText1, int buttonText2, int action) {
        // An empty or null text leaves the message view out of the layout.
        boolean hasMessage = !TextUtils.isEmpty(text);
        final boolean[] confirmed = {false};
        int m4 = this.dpToPx(4.0F);
        int m6 = this.dpToPx(6.0F);
        int m8 = this.dpToPx(8.0F);
        int m16 = this.dpToPx(16.0F);

        final AlertDialog ad = (new AlertDialog.Builder(c)).create();
        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(m8,m16,m8,m16);

        TextView titleView = new TextView(c);
        TextView messageView = new TextView(c);
        MaterialButton okButton = new MaterialButton(c);

        final TextView notNowButton = new TextView(c);
        titleView.setPadding(m6,m16,m6,m8);
        titleView.setTextSize(22); titleView.setTextColor(onPrimaryColor);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(titleView);
        // The message goes through setHtmlText, so newlines and [link] markers in it are converted
        // before display.
        if(hasMessage){
            messageView.setPadding(m8,0,m8,m8); messageView.setTextSize(16);
            messageView.setTextColor(Color.parseColor("#93939e"));
            messageView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
            setHtmlText(messageView, text);
            layout.addView(messageView);
        }

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(this.dpToPx(190.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.CENTER_HORIZONTAL;
        lParams.setMargins(0,m4,0,m4);
        // A zero resource id hides that button. action selects what the first button does: 1
        // opens premium, 2 is rating, 3 is more apps, 4 restarts the activity.
        if(buttonText1 != 0){
            okButton.setTextSize(14); okButton.setTextColor(Color.WHITE);
            okButton.setText(getString(buttonText1).toUpperCase()); okButton.setBackgroundColor(accentColor);
            okButton.setLayoutParams(lParams);
            okButton.setTypeface(Typeface.DEFAULT);
            okButton.setCornerRadius(36);
            okButton.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);

            layout.addView(okButton);
        }
        if(buttonText2 != 0){
            notNowButton.setPadding(m8,m8,m8,m8); notNowButton.setTextSize(14);
            notNowButton.setTextColor(onPrimaryColor);
            notNowButton.setText(getString(buttonText2).toUpperCase());
            notNowButton.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
            layout.addView(notNowButton);
        }

        ad.setView(layout);
        ad.setCancelable(false);
        ad.show();

        // The primary button gets a listener even when buttonText1 is 0 and it was not added to
        // the layout; the secondary gets one only when it is shown.
        okButton.setOnClickListener(v -> onRateChoice(confirmed, ad, action, c, v));
        if(buttonText2 != 0){
            notNowButton.setOnClickListener(v -> onSecondaryChoice(ad, action, v));
        }
    }

    /**
     * Ends a session: stops the play timer, marks the game stopped so a back press returns home,
     * shows the finish panel with the XP gained, saves totals to userPrefs and per-day stats to
     * questionRepo, and starts the level-up check. For non-purchasers the in-game banner is
     * replaced by the ending banner.
     */
    private void showGameResult() {
        if(!userPrefs.isPurchased()){
            if(gameBannerAd != null){
                gameBannerAd.destroy();
            }
            Log.i("xcoachx", "Anuncio do jogo foi destruido");
        }
        loadEndingBanner();
        String finalMessage = getString(R.string.match_points_total);
        Random random = new Random();
        // prize is a random 0 to 9 plus rightTimes times multiplier; seven hits in study mode
        // (multiplier 3) give 21 plus 0 to 9, so 21 to 30.
        int prize = random.nextInt(10) + rightTimes * multiplier;
        String message = "<font color=\"#FF9800\">"+getString(R.string.xp_gains, score)+"</font>";
        cancelPlayTimer();
        stopped = true;
        startedGame = false;
        setHtmlText(gainsView, message);
        finishGameScreen.setVisibility(View.VISIBLE);
        finishedMessageView.setText(finalMessage);

        gameScreen.setVisibility(View.GONE);

        Animation itemAnimation  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_animation_to_left);

        // The set shares one interpolator: a one-second fade-in runs together with the 800 ms
        // slide loaded from resources.
        AnimationSet animationSet = new AnimationSet(true);
        Animation animationOpacity   = new AlphaAnimation(0, 1);
        animationOpacity.setDuration(1000);
        itemAnimation.setDuration(800);
        animationSet.addAnimation(animationOpacity);
        animationSet.addAnimation(itemAnimation);
        gainsView.setAnimation(animationSet);
        // Results are saved before startCheckLoop, whose ticks read the user's XP and level from
        // userPrefs.
        userPrefs.saveRoundResult(index, rightTimes, wrongTimes, score, duration, prize);
        questionRepo.updateProgress(todayDate, rightTimes, wrongTimes, score, duration, this.mode);
        startCheckLoop();
    }

    // Puts the correct option at position correctKey among the three comma-separated distractors
    private String insertCorrectOption(String value, String items) {
        String[] pieces = items.split(",");
        // The correct option is also kept in meaning, which recordAnswer later stores with the
        // answer.
        this.meaning = value;

        String list = "";
        for(int i = 0; i <= 3; i++) {
            // correctKey is 1..4, so the correct value goes before piece correctKey - 1. With
            // items "x,y,z": correctKey 2 gives "x,value,y,z", and correctKey 4 adds it at the end
            // as "x,y,z,value". items must have at least three comma-separated pieces. The result
            // is split on commas again later, so a comma inside value or any piece shifts every
            // option after it.
            if(i == this.correctKey -1){
                String value1 = list.equals("") ? value : ","+value;
                list = String.format(Locale.ENGLISH,"%s%s", list, value1);
            }
            // There are only three distractors, so pass 3 serves only to place the correct value
            // last.
            if(i != 3){
                String value1 = list.equals("") ? pieces[i].trim() : ","+pieces[i].trim();
                list = String.format(Locale.ENGLISH,"%s%s", list, value1);
            }
        }

        return list;
    }

    /**
     * Imports the bundled question JSON into questionRepo; revision flag 3 is marked after the
     * import, so later launches skip the whole step.
     */
    private void loadQuestionData(){
        if(!userPrefs.isRevisionDone(3)){
            questionsJson = new JSONObject[1];

            try {
                String questoesJsonString = readAssetText(context);
                Objects.requireNonNull(questoesJsonString);
                this.questionsJson[0] = new JSONObject(questoesJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            questionRepo.importQuestions(this.questionsJson[0]);
            userPrefs.markRevisionDone(3);
        }
    }

    /**
     * The worker thread only posts a message to a main-looper Handler, so the ad view is built and
     * loaded on the UI thread. Purchasers get the frame hidden instead.
     */
    private void loadEndingBanner() {
        if(!userPrefs.isPurchased()){
            new Thread()
            {
                @Override
                public void run()
                {
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // Any earlier ending banner is destroyed before it is replaced,
                            // and the frame is cleared so only one ad view is ever attached.
                            if(endingBannerAd != null){
                                endingBannerAd.destroy();
                            }

                            endingBannerAd = new AdView(context);
                            endingBannerAd.setAdSize(AdSize.BANNER);
                            endingBannerAd.setAdUnitId(getString(R.string.adBannerEnding));
                            adsEndingFrame.removeAllViews();
                            adsEndingFrame.addView(endingBannerAd);

                            AdRequest adRequest1 = new AdRequest.Builder().build();
                            endingBannerAd.loadAd(adRequest1);
                            endingBannerAd.setAdListener(new AdListener(){
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                }

                                @Override
                                public void onAdLoaded() {
                                }
                            });
                        }
                    }.obtainMessage(0, "").sendToTarget();
                }
            }.start();
        }else{
            adsEndingFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Numbers up to three pieces longer than four characters, one per line; shorter pieces are
     * skipped without using a number. For pieces "to run", "go", "a race", "sprint", "walk fast"
     * the result is "1. to run<br/>2. a race<br/>3. sprint<br/>" and the rest is dropped.
     */
    private String buildOptionsHtml(String[] optionsPieces) {
        StringBuilder optionHtml = new StringBuilder();
        int i = 1;
        for(String w: optionsPieces) {
            if (w.length() > 4 && i < 4){
                optionHtml.append(i).append(". ").append(w).append("<br/>");
                i++;
            }
        }
        return String.valueOf(optionHtml);
    }

    /**
     * Same main-thread posting as loadEndingBanner; a new banner replaces whatever the in-game
     * frame held. Purchasers get the frame hidden.
     */
    private void loadGameBanner() {
        if(!userPrefs.isPurchased()){
            new Thread()
            {
                @Override
                public void run()
                {
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            gameBannerAd = new AdView(context);

                            gameBannerAd.setAdSize(new AdSize(-1, -2));
                            gameBannerAd.setAdUnitId(getString(R.string.adBannerGame));
                            adsGameFrame.removeAllViews();
                            adsGameFrame.addView(gameBannerAd);

                            AdRequest adRequest1 = new AdRequest.Builder().build();
                            gameBannerAd.loadAd(adRequest1);
                            gameBannerAd.setAdListener(new AdListener(){
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                }

                                @Override
                                public void onAdLoaded() {
                                }
                            });
                        }
                    }.obtainMessage(0, "").sendToTarget();
                }
            }.start();
        }else{
            adsGameFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the four answer buttons in order with a) to d) labels and resets their colors and
     * clickability after the previous answer. choices needs at least four non-empty entries, since
     * substring(0,1) throws on an empty one.
     */
    private void showOptions(String[] choices) {
        optionsBox.setVisibility(View.VISIBLE);
        // Only the first character is upper-cased; the rest of each choice is kept as given.
        String answer1 = String.format("%s%s", choices[0].substring(0,1).toUpperCase(), choices[0].substring(1));
        String answer2 = String.format("%s%s", choices[1].substring(0,1).toUpperCase(), choices[1].substring(1));
        String answer3 = String.format("%s%s", choices[2].substring(0,1).toUpperCase(), choices[2].substring(1));
        String answer4 = String.format("%s%s", choices[3].substring(0,1).toUpperCase(), choices[3].substring(1));
        setHtmlText(answerButton1, "<font color=\"#CFDBD7\">a) </font>"+answer1);
        setHtmlText(answerButton2, "<font color=\"#CFDBD7\">b) </font>"+answer2);
        setHtmlText(answerButton3, "<font color=\"#CFDBD7\">c) </font>"+answer3);
        setHtmlText(answerButton4, "<font color=\"#CFDBD7\">d) </font>"+answer4);
        answerButton1.setTextColor(onPrimaryColor);
        answerButton2.setTextColor(onPrimaryColor);
        answerButton3.setTextColor(onPrimaryColor);
        answerButton4.setTextColor(onPrimaryColor);
        answerButton1.setBackgroundColor(primaryVariantColor);
        answerButton2.setBackgroundColor(primaryVariantColor);
        answerButton3.setBackgroundColor(primaryVariantColor);
        answerButton4.setBackgroundColor(primaryVariantColor);
        answerButton1.setClickable(true);
        answerButton2.setClickable(true);
        answerButton3.setClickable(true);
        answerButton4.setClickable(true);
    }

    /**
     * Reads the question asset line by line and joins the lines without separators, which JSON
     * parsing tolerates; an IOException is printed and null returned.
     */
    static String readAssetText(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("wcoach_part3.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String value;
            while ((value = reader.readLine()) != null) {
                stringBuilder.append(value);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

    /**
     * Applies the code's own markup before parsing: newlines become <br/> and [link]...[/link]
     * becomes blue italic underlined text. On API 24 and newer the compact HTML mode is used; any
     * failure is logged and leaves the view's text unchanged.
     */
    private void setHtmlText(TextView tv, String html)
    {
        try {
            html = html.replace("\n", "<br/>");
            html = html.replace("[link]", "<font color=\"#3b97d3\"><i><u>");
            html = html.replace("[/link]", "</u></i></font>");
            CharSequence sequence;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sequence = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
            } else {
                sequence = Html.fromHtml(html);
            }
            tv.setText(sequence);
        } catch (Exception e) {
            Log.e("SUDOKU OFFLINE ERROR", "HTML ERROR: " + e);
        }
    }

    /**
     * Binds fields in an order later code relies on: context and activity first, then userPrefs
     * and questionRepo, then colors and views, and setupListeners last because it reads userPrefs,
     * questionRepo and the bound buttons. The review request is asynchronous; reviewInfo is filled
     * later by onReviewInfoReady.
     */
    private void initViews() {
        this.context = this;
        this.activity = this;
        this.window = getWindow();
        this.decorView = window.getDecorView();
        metrics = context.getResources().getDisplayMetrics();
        prefs = getSharedPreferences("USER_PREFS", MODE_PRIVATE);
        userPrefs = new UserPrefs(prefs);
        questionRepo = new GameDao(this.context);
        TypedValue typedValue = new TypedValue();
        int resourceId = 0;
        // setup colors
        getTheme().resolveAttribute(R.attr.colorPrimaryVariant, typedValue, true);
        // Each attribute is resolved into the same TypedValue, so its resourceId is read before
        // the next resolve overwrites it.
        primaryVariantColor = ContextCompat.getColor(context, typedValue.resourceId);
        getTheme().resolveAttribute(R.attr.colorOnPrimary, typedValue, true);
        onPrimaryColor = ContextCompat.getColor(context, typedValue.resourceId);
        getTheme().resolveAttribute(R.attr.colorOnSecondary, typedValue, true);
        resourceId = typedValue.resourceId;
        int yellowColor = ContextCompat.getColor(context, resourceId);
        getTheme().resolveAttribute(R.attr.colorOnPrimarySurface, typedValue, true);
        resourceId = typedValue.resourceId;
        int buttonSecondaryText = ContextCompat.getColor(context, resourceId);
        getTheme().resolveAttribute(R.attr.colorPrimarySurface, typedValue, true);
        resourceId = typedValue.resourceId;
        int questionBackground = ContextCompat.getColor(context, resourceId);
        // fixed colors
        snackbarTextColor = ContextCompat.getColor(context, R.color.color_night_001);
        int messageTextColor = ContextCompat.getColor(context, R.color.gray_002);
        grayColor = ContextCompat.getColor(context, R.color.gray_004);
        int invalidNumberColor = ContextCompat.getColor(context, R.color.red_002);
        accentColor = ContextCompat.getColor(context, R.color.blue_002);

        // background assets
        letterBlankDrawable = ContextCompat.getDrawable(context, R.drawable.hidden_field);
        letterHitDrawable = ContextCompat.getDrawable(context, R.drawable.hidden_field_hit);
        // counters box
        xpView = findViewById(R.id.xpView);
        lvView = findViewById(R.id.lvView);

        skipButton = findViewById(R.id.btn_skip);
        questionView = findViewById(R.id.question_view);
        wordView = findViewById(R.id.word_view);
        meaningView = findViewById(R.id.meaning);
        skipWritingButton = findViewById(R.id.btn_skip_writing);

        questionBox = findViewById(R.id.box_inside_question);
        step1View = findViewById(R.id.step_1);
        step2View = findViewById(R.id.step_2);
        step3View = findViewById(R.id.step_3);
        step4View = findViewById(R.id.step_4);
        step5View = findViewById(R.id.step_5);
        answerButton1 = findViewById(R.id.btnAns1);
        answerButton2 = findViewById(R.id.btnAns2);
        answerButton3 = findViewById(R.id.btnAns3);
        answerButton4 = findViewById(R.id.btnAns4);
        optionsBox = findViewById(R.id.box_options);
        learnButton = findViewById(R.id.btn_learn);
        backLetterView = findViewById(R.id.back_letter);
        lettersLayout = findViewById(R.id.btn_letters_layout);
        CardView studyButton = findViewById(R.id.btn_study);
        practiceButton = findViewById(R.id.btn_practice);
        timePlayedView = findViewById(R.id.timePlayedView);
        hitsView = findViewById(R.id.hits);
        mistakesView = findViewById(R.id.mistakes);
        roundsView = findViewById(R.id.roundsView);
        progressBar = findViewById(R.id.progressBar);
        contentHome = findViewById(R.id.contentHome);

        contentPlay = findViewById(R.id.contentPlay);

        pairsBox = findViewById(R.id.box_pairs);
        stepsBox = findViewById(R.id.steps_box);
        progressLayout = findViewById(R.id.progressGameLayout);

        gameScreen = findViewById(R.id.gameScreen);
        resultScroll = findViewById(R.id.resultScreen);
        finishedButton = findViewById(R.id.finishedButton);

        gainsView = findViewById(R.id.printFinishedGains);
        rateUsButton = findViewById(R.id.btnRateUs);
        ImageButton closeButton = findViewById(R.id.btn_close_result);
        adsEndingFrame = findViewById(R.id.frame_ads_ending);
        adsGameFrame = findViewById(R.id.frame_ads_in_game);
        answersRecycler = findViewById(R.id.recyclerViewAnswers);
        RecyclerView rvPairA = findViewById(R.id.rv_pair_a);
        RecyclerView rvPairB = findViewById(R.id.rv_pair_b);
        contentPremium = findViewById(R.id.contentPremium);
        finishGameScreen = findViewById(R.id.finishGameScreen);
        ConstraintLayout bottomBox = findViewById(R.id.bottomBox);
        finishedMessageView = findViewById(R.id.finishedMessageTop);
        moreAppsButton = findViewById(R.id.btnMoreApps);

        ConstraintLayout premiumButton = findViewById(R.id.btn_go_premium);
        if(userPrefs.isPremium()){
            premiumButton.setVisibility(View.GONE);
        }

        reviewManager = ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> onReviewInfoReady(task));

        this.setupListeners();
    }

    /**
     * Appends a hit or miss icon to the progress row; the row is cleared by resetGame and at the
     * first question of each review step.
     */
    private void addResultBall(int id) {
        ballImage = new ImageView(context);
        ballImage.setImageResource(id);
        progressLayout.addView(ballImage);
    }

    /**
     * Keeps the screen on, fixes today's date, shows the rate and more-apps buttons only after at
     * least five rounds without an evaluation, and prepares the question data. letterParams
     * margins are raw pixels, not dp.
     */
    private void setupListeners() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Date today = new Date();
        // Today's date is parsed as an int from normalizeDate's output, so that output must be
        // digits that fit in an int.
        this.todayDate = Integer.parseInt(FormatUtils.normalizeDate(String.valueOf(today)));
        this.startValue = userPrefs.getStartValue();
        if(!userPrefs.hasEvaluated() && userPrefs.getRounds() >= 5){
            rateUsButton.setVisibility(View.VISIBLE);
            moreAppsButton.setVisibility(View.VISIBLE);
            rateUsButton.setOnClickListener(this::onRateUsClick);
        }else{
            rateUsButton.setVisibility(View.GONE);
            moreAppsButton.setVisibility(View.GONE);
        }

        // Before the first import, incomplete games must be removed from questionRepo; only when
        // that succeeds are the flag set and the import run, otherwise the check repeats on the
        // next launch.
        if(!userPrefs.isDbDeleted()){
            if(questionRepo.removeIncompleteGames()){
                userPrefs.markDbDeleted();
                loadQuestionData();
            }
        }else{
            loadQuestionData();
        }

        finishedButton.setOnClickListener(this::onFinishedClick);
        practiceButton.setOnClickListener(this::onPracticeClick);

        letterParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        letterParams.gravity = Gravity.CENTER_HORIZONTAL; letterParams.setMargins(0,3,5,3);
    }

    /**
     * Handles a tap on one of the four answer buttons. answered blocks further taps until
     * showNextQuestion clears it, so a double tap counts once. A hit adds multiplier * 80 XP (240
     * in study, 80 in practice); a miss also paints the correct button, found by the id name built
     * from correctKey.
     */
    public void chooseQuestion(View view) {
        if(!answered) {
            answered = true;
            int id = view.getId();
            TextView chosenView = findViewById(id);
            String name = getResources().getResourceEntryName(id);
            clickedButtonName = name;
            // The key comes from the resource entry name: "btnAns3" gives 3, matched against
            // correctKey. Renaming the button ids breaks this parse.
            int key = Integer.parseInt(name.replace("btnAns", ""));
            chosenView.setClickable(false);

            boolean correct;
            Log.i("xcoachx","Retorna contador: "+index);
            if(key == this.correctKey) {
                rightTimes++;
                chosenView.setBackgroundResource(R.drawable.btn_success);
                chosenView.setTextColor(Color.parseColor("#ffffff"));
                addResultBall(R.drawable.ic_ball_success);
                score += multiplier * 80;
                correct = true;
            }else{
                wrongTimes++;
                chosenView.setBackgroundResource(R.drawable.btn_error);
                chosenView.setTextColor(Color.parseColor("#ffffff"));
                String correctName = "btnAns"+this.correctKey;
                int btnId = getResources().getIdentifier(correctName,"id",getPackageName());
                TextView btnAnswer = findViewById(btnId);
                btnAnswer.setBackgroundResource(R.drawable.btn_success);
                btnAnswer.setTextColor(Color.parseColor("#ffffff"));
                addResultBall(R.drawable.ic_ball_mistake);
                correct = false;
            }

            String userChoice = chosenView.getText().toString();
            Question answer = questionRepo.recordAnswer(questionId, roundMode, referencedAnswer, userChoice, meaning, correct);
            answerHistory.add(answer);

            // Only the first entry of each comma-separated list is stored in the answer-id
            // records.
            String term = terms.contains(",") ? terms.split(",")[0] : terms;
            String definition = meanings.contains(",") ? meanings.split(",")[0] : meanings;

            answerTermIds.add(new Question(questionId, questionId, questionText, 1, true, false));
            answerTermHits.add(new Question(questionId, termIndex, term, 2, true, false));
            answerSolutionIds.add(new Question(questionId, questionId, questionText, 1, true, false));
            answerDefinitionIds.add(new Question(questionId, meaningIndex, definition, 2, true, false));
            // Waits one second on the current looper so the colored feedback stays visible before
            // nextAfterAnswer moves on.
            new Handler().postDelayed(this::nextAfterAnswer,1000);
        }
    }

    /**
     * Scheduling fails on a Timer that was already cancelled, which is why restartPlayTimer
     * creates a new one each time; such exceptions are swallowed here.
     */
    private void startPlayTimer() {
        try {
            playTimer.scheduleAtFixedRate(playTimerTask, 1000, 1000);
        }catch (Exception e){

        }

    }

    /**
     * Same pattern for the level-up check: startCheckLoop creates a fresh Timer before each call.
     */
    private void startCheckTimer() {
        try {
            checkTimer.scheduleAtFixedRate(checkTimerTask, 1000, 1000);
        }catch (Exception e){

        }

    }

    /**
     * After a multiple-choice answer, study mode advances the step counter and may move to the
     * next step, while practice mode ends the session once index passes rounds. With rounds 9,
     * index reaches 10 after the tenth answer, so a practice session has ten questions.
     */
    private void nextAfterAnswer() {
        if (mode == 0) {
            onRoundCompleted();
        } else {
            index++;
            if (index > rounds){
                showGameResult();
                return;
            }
        }
        showNextQuestion();
    }

    // ── Timer ─────────────────────────────────────────────
    private void restartPlayTimer() {
        cancelPlayTimer();
        playTimer = new Timer();
        playTimerTask = new TimerTask() {
            @Override
            public void run() {
                duration++; // incrementa segundo a segundo
            }
        };
        startPlayTimer();
    }

    /**
     * Swallows the exception from a timer that was never created, as on the first resetGame;
     * cancelling an already cancelled Timer has no further effect.
     */
    private void cancelPlayTimer() {
        try{
            playTimer.cancel();
        }catch (Exception e){

        }

    }

    private void cancelCheckTimer() {
        try{
            checkTimer.cancel();
        }catch (Exception e){

        }

    }

    /**
     * Queries the four in-app product ids; the callback fills the premium panel's list through
     * onSkuDetailsLoaded.
     */
    private void loadSkuDetails() {
        final List<ProductItem> skuDetailsListItem = new ArrayList<>();
        final RecyclerView skuDetailsRecyclerView = findViewById(R.id.rvPurchases);
        List<String> skuList = new ArrayList<> ();
        skuList.add("tier_1");
        skuList.add("tier_2");
        skuList.add("tier_3");
        skuList.add("tier_4");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType(BillingClient.SkuType.INAPP);
        this.skuParamsBuilder = params;
        billingClient.querySkuDetailsAsync(
                params.build(), (billingResult, skuDetailsList) -> onSkuDetailsLoaded(
                        skuDetailsListItem, skuDetailsRecyclerView, billingResult, skuDetailsList));
    }

    /**
     * Runs after either button of showAlertDialog closes it. confirmed is true only when the
     * secondary button was tapped, which carries out the exit action. handleExitChoice runs first,
     * so when it returns home through refreshStats startedGame is already false and the play timer
     * is not restarted; after a resume the timer restarts and duration keeps counting.
     */
    private void onDialogDismissed(boolean[] confirmed, int exitAction, DialogInterface dialogInterface) {
        if (confirmed[0]) {
            handleExitChoice(exitAction);
        }
        paused = false;
        if (startedGame) {
            restartPlayTimer();
        }
    }

    /**
     * Adds a tapped letter in step 4 and compares the whole typed word with referencedAnswer after
     * every tap; for "cat", typing c, a, t matches on the third tap. Wrong letters are not
     * penalized and can be removed with backLetter. A match records a correct answer and
     * increments index itself instead of going through onRoundCompleted, so after the last word
     * advanceAfterPick shows the result rather than a sixth step.
     */
    private void appendLetter(Character option) {
        if (answered) return;
        typedAnswer = String.format(Locale.ENGLISH, "%s%s", typedAnswer, option);
        wordView.setText(typedAnswer);
        if (typedAnswer.equals(referencedAnswer)) {
            Question resposta = questionRepo.recordAnswer(
                    questionId,
                    roundMode,
                    referencedAnswer,
                    typedAnswer,
                    meaning,
                    true
            );
            answerHistory.add(resposta);
            wordView.setBackground(letterHitDrawable);
            answered = true;
            index++; rightTimes++;
            score += multiplier * 80;
            new Handler().postDelayed(this::advanceAfterPick, 1000);
        }
    }

    /**
     * On failure reviewInfo stays null and refreshStats skips the review prompt.
     */
    private void onReviewInfoReady(Task<ReviewInfo> info) {
        if (info.isSuccessful()) {
            reviewInfo = info.getResult();
        }
    }

    /**
     * Maps the menu rows to handleMenuAction codes: row 0 to 2 (store page), row 1 to 3 (store
     * search), row 2 to 5 (privacy page); any other index does nothing.
     */
    private void onMoreMenuClicked(DialogInterface dialogInterface, int which) {
        int action = 0;
        switch (which) {
            case 0: action = 2; break;
            case 1: action = 3; break;
            case 2: action = 5; break;
            default:
                return;
        }
        handleMenuAction(action);
    }

    /**
     * Runs for the primary button of showMessageDialog. In the rating case the rate button is made
     * invisible, keeping its space, and more apps is shown before the store page opens. The
     * restart case launches a new MainActivity and finishes this one, so the new instance rebuilds
     * its panels from the saved preferences.
     */
    private void onRateChoice(boolean[] confirmed, final AlertDialog ad,
                              int action, Context c, View v) {
        confirmed[0] = true;
        ad.dismiss();
        switch (action) {
            case 1:
                showPremiumScreen();
                break;
            case 2:
                rateUsButton.setVisibility(View.INVISIBLE);
                moreAppsButton.setVisibility(View.VISIBLE);
                handleMenuAction(2);
                break;
            case 3:
                handleMenuAction(3);
                break;
            case 4:
                Intent intent = new Intent(c, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Secondary button of showMessageDialog: it only closes the dialog, except in the rating
     * dialog, where it also hides the rate button and opens the feedback email through action 6.
     */
    private void onSecondaryChoice(AlertDialog ad, int action, View btn) {
        ad.dismiss();
        if (action == 2) {
            rateUsButton.setVisibility(View.INVISIBLE);
            moreAppsButton.setVisibility(View.VISIBLE);
            handleMenuAction(6);
        }
    }

    /**
     * The tapped view is not used; the letter was captured when the button was built.
     */
    private void onLetterClick(Character value, View cell) {
        appendLetter(value);
    }

    /**
     * Opens the rating dialog with action 2: its primary button leads to the store page, the
     * second one to the feedback email.
     */
    private void onRateUsClick(View button) {
        showMessageDialog(context, R.string.rate_us,
                getString(R.string.what_do_you_think_about_us),
                R.string.rate, R.string.needs_improvents,2);
    }

    /**
     * With a loaded interstitial, the ad is shown and its dismiss or failure callback calls
     * refreshStats; otherwise home is shown at once.
     */
    private void onFinishedClick(View view) {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            return;
        }
        refreshStats();
    }

    /**
     * Practice is allowed only after more than nine rounds; otherwise an information dialog with a
     * single dismiss button appears.
     */
    private void onPracticeClick(View button) {
        if (userPrefs.getRounds() > 9) {
            startGame(button);
            return;
        }
        showAlertDialog(getString(R.string.practice), getString(R.string.practice_insuficient_questions),
                R.string.dismiss, 0, 0);
    }

    /**
     * End of a skipped step-4 word: the next word, or the result once index reaches rounds.
     */
    private void advanceAfterWriting() {
        if (index < rounds) {
            showNextQuestion();
            return;
        }
        showGameResult();
    }

    /**
     * Purchase results: on a() equal to 0 with a list, each purchase goes to handlePurchase.
     * Otherwise a() selects the snackbar text: 1 the canceled-by-user text, 7 the pending text,
     * anything else the generic purchase error.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.a() == 0 && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
            return;
        }
        String errorLabel = billingResult.a() == 1 ? getString(R.string.canceling_by_user)
                : (billingResult.a() == 7 ? getString(R.string.item_purchased_pending)
                : getString(R.string.purchase_error));
        showSnackbar(errorLabel);
    }

    /**
     * Wraps each returned product in a ProductItem numbered in return order, sorts by
     * getPurchaseTime ascending and shows them in a one-column grid whose adapter also gets the
     * billing client. A null list leaves the list empty.
     */
    private void onSkuDetailsLoaded(List<ProductItem> skuDetailsListItem, RecyclerView skuDetailsRecyclerView, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            int i = 0;
            for (SkuDetails skuDetails : skuDetailsList) {
                skuDetailsListItem.add(new ProductItem(i, skuDetails, skuDetails.d()));
                i++;
            }
            Collections.sort(skuDetailsListItem, (lhs, rhs) -> Long.compare(lhs.getPurchaseTime(), rhs.getPurchaseTime()));
            skuDetailsRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
            skuDetailsRecyclerView.setAdapter(new PurchaseAdapter(skuDetailsListItem, billingClient, activity, context));
        }
    }

    /**
     * End of a typed step-4 word, with the same rule as advanceAfterWriting.
     */
    private void advanceAfterPick() {
        if (index < rounds) {
            showNextQuestion();
            return;
        }
        showGameResult();
    }

    /**
     * Loads one interstitial per session with the same thread-and-handler posting as the banners,
     * and only for non-purchasers.
     */
    private void loadInterstitialAd() {
        if (!userPrefs.isPurchased()) {
            new Thread() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            // The loaded ad is kept in interstitialAd. Every exit path checks it
                            // and shows it before returning home; it is set back to null when
                            // loading fails.
                            InterstitialAd.load(context,
                                    getString(R.string.adInterstitial1),
                                    adRequest,
                                    new InterstitialAdLoadCallback() {
                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            interstitialAd = null;
                                        }

                                        @Override
                                        public void onAdLoaded(InterstitialAd ad) {
                                            interstitialAd = ad;
                                            // Callbacks are attached as soon as the ad is loaded,
                                            // before any exit path can show it.
                                            fullScreenContentCallback();
                                        }
                                    });
                        }
                    }.obtainMessage(0, "").sendToTarget();
                }
            }.start();
        }
    }

    /**
     * Shows the loading dialog, then sets up the session on the main thread through a posted
     * message. The tapped card picks the settings: study runs five steps with rounds 5 and
     * multiplier 3 and lights the first step icon; practice uses rounds 9, multiplier 1 and only
     * the options box. Any other view keeps the previous mode values.
     */
    public void startGame(View view) {
        showLoadingDialog();
        new Thread() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Fresh lists per session, so the answer review and reviewQueue hold only
                        // this session's entries.
                        answerHistory = new ArrayList<>();
                        answerTermIds = new ArrayList<>();
                        answerSolutionIds = new ArrayList<>();
                        answerTermHits = new ArrayList<>();
                        answerDefinitionIds = new ArrayList<>();
                        reviewQueue = new ArrayList<>();
                        // Configura baseado no botão clicado
                        if(view.getId() == R.id.btn_study){
                            stepsBox.setVisibility(View.VISIBLE);
                            mode    = 0;
                            roundMode      = 0;
                            rounds    = 5;
                            multiplier = 3;
                            step1View.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                        } else if(view.getId() == R.id.btn_practice){
                            mode    = 1;
                            rounds    = 9;
                            multiplier = 1;
                            stepsBox.setVisibility(View.GONE);
                            optionsBox.setVisibility(View.VISIBLE);
                            pairsBox.setVisibility(View.GONE);
                            learnButton.setVisibility(View.GONE);
                            skipButton.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.VISIBLE);
                        }

                        currentRound = 1;
                        // startValue was read from userPrefs in setupListeners; this copy fixes it
                        // for the session.
                        sessionStartValue = startValue;

                        contentPlay.setVisibility(View.VISIBLE);
                        gameScreen.setVisibility(View.VISIBLE);
                        finishGameScreen.setVisibility(View.GONE);
                        contentHome.setVisibility(View.GONE);

                        atHome      = false;
                        startedGame = true;

                        // The first question is shown before the timer starts, so duration counts
                        // from the first question.
                        showNextQuestion();
                        restartPlayTimer();
                        loadGameBanner();
                        loadInterstitialAd();

                        if(loadingDialog != null)
                            loadingDialog.dismiss();
                    }
                }.obtainMessage(0, "").sendToTarget();
            }
        }.start();
    }

    /**
     * With atHome false and no game started, a back press returns home through refreshStats.
     */
    private void showPremiumScreen() {
        atHome = false;
        contentHome.setVisibility(View.GONE);
        contentPremium.setVisibility(View.VISIBLE);
    }

    /**
     * Choice 2 leaves a running game for the home panel, showing a loaded interstitial first; any
     * other choice, such as 1 from the home exit dialog, closes the activity.
     */
    public void handleExitChoice(int choice) {
        paused = false;
        if (choice != 2) {
            finish();
            return;
        }
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            refreshStats();
        }
    }

    /**
     * Prepares the next question for the current mode and step: draws the per-question random
     * values, fetches a question from questionRepo, and sets referencedAnswer, the options and the
     * visible widgets. Each multiple-choice layout joins the correct option and three distractors
     * through insertCorrectOption and shows them with showOptions.
     */
    private void showNextQuestion() {
        Log.i("xcoachx", "contador de perguntas: " + index);
        termIndex = new  Random().nextInt(10);
        meaningIndex = new  Random().nextInt(10);
        // correctKey is the 1-based button (btnAns1..btnAns4) that will show the correct option.
        // chooseQuestion checks the clicked button against it.
        correctKey = new Random().nextInt(4) + 1;
        this.answered = false;
        int fixedQuestionId = 0;
        // Review steps use a fixed id only when reviewQueue holds exactly rounds words, five
        // learned in step 0; otherwise 0 is passed as the fixed id. The result row is cleared at
        // the first question of each review step.
        if(roundMode != 0){
            Log.i("xcoachx", "LIST index: " +index+"|size: " + reviewQueue.size()+"|duration: " + rounds);
            // review steps reuse the questions learned in the first step, in order
            if(reviewQueue.size() == rounds)
                fixedQuestionId = reviewQueue.get(index).getId();
            if(index == 0){
                progressLayout.removeAllViews();
            }
        }

        // A null question ends in an error dialog whose cancel button, through exitAction 2,
        // returns home.
        Question questao = questionRepo.nextQuestion(this.mode, fixedQuestionId, this.roundMode);
        if(questao != null){
            questionId = questao.getId();
            questionText = questao.getQuestionText();
            String options = questao.getOptions();
            terms = questao.getTerms();
            meanings = questao.getMeanings();
            questao.markUsed();

            if(this.mode == 0){
                wordView.setVisibility(View.VISIBLE);
                wordView.setBackground(null);
                backLetterView.setVisibility(View.INVISIBLE);
                lettersLayout.setVisibility(View.GONE);
                skipWritingButton.setVisibility(View.GONE);
                wordView.setText(questionText);
                // Step 0 shows the word with its numbered meanings; the learn and skip buttons,
                // not answer buttons, move on.
                if(roundMode == 0){
                    learnButton.setVisibility(View.VISIBLE);
                    questionView.setText(stepDescriptions[roundMode]);
                    progressLayout.setVisibility(View.VISIBLE);
                    meaningView.setVisibility(View.VISIBLE);
                    String[] pieces = options.split("\\|");
                    setHtmlText(meaningView, buildOptionsHtml(pieces));
                }else if(roundMode == 1){
                    step2View.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    questionView.setText(stepDescriptions[roundMode]);
                    skipButton.setVisibility(View.GONE);
                    learnButton.setVisibility(View.GONE);
                    wordView.setText("******");
                    String[] pieces = options.split("\\|");
                    setHtmlText(meaningView, buildOptionsHtml(pieces));
                    String[] optionsPieces = insertCorrectOption(this.questionText, this.meanings).split(",");
                    // referencedAnswer is the first |-separated piece of options, which
                    // recordAnswer stores as the expected answer.
                    referencedAnswer = options.split("\\|")[0];
                    showOptions(optionsPieces);
                } else if(roundMode == 2){
                    step3View.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    questionView.setText(stepDescriptions[roundMode]);
                    meaningView.setVisibility(View.GONE);
                    String[] choices = terms.split(",");
                    referencedAnswer = choices[0];
                    String orderedItems = insertCorrectOption(referencedAnswer, this.meanings);
                    showOptions(orderedItems.split(","));
                }
                else if(roundMode == 3){
                    step4View.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    questionView.setText(stepDescriptions[roundMode]);
                    meaningView.setVisibility(View.GONE);
                    referencedAnswer = meanings.split(",")[0];
                    String orderedItems = insertCorrectOption(referencedAnswer, terms);
                    showOptions(orderedItems.split(","));
                }
                else if(roundMode == 4){
                    // Each step-4 word starts with an empty typed answer and one button per
                    // character of the trimmed word.
                    scrambledLetters = new ArrayList<>();
                    int len = this.questionText.trim().length();
                    typedAnswer = "";
                    step5View.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    meaningView.setVisibility(View.VISIBLE);
                    lettersLayout.setVisibility(View.VISIBLE);
                    skipWritingButton.setVisibility(View.VISIBLE);
                    backLetterView.setVisibility(View.VISIBLE);
                    optionsBox.setVisibility(View.GONE); wordView.setText("");
                    wordView.setBackground(letterBlankDrawable);
                    questionView.setText(stepDescriptions[roundMode]);
                    String[] pieces = options.split("\\|");
                    setHtmlText(meaningView, buildOptionsHtml(pieces));
                    referencedAnswer = questionText.trim();
                    // each letter gets a random sort key so the buttons appear shuffled
                    for(int k = 0; k < len; k++){
                        letterSeed = new  Random().nextInt(10);
                        Question question = new Question(questionId, letterSeed, referencedAnswer.charAt(k));
                        scrambledLetters.add(question);
                    }
                    // Collections.sort is stable, so letters whose getTimestamp values tie keep
                    // the word's order.
                    Collections.sort(scrambledLetters, (lhs, rhs) -> Long.compare(lhs.getTimestamp(),rhs.getTimestamp()));
                    // Old buttons are removed so only this word's letters remain.
                    lettersLayout.removeAllViews();
                    for(int k = 0; k < len; k++){
                        Character letter = scrambledLetters.get(k).getLetter();
                        letterViews[k] = new TextView(context);
                        letterViews[k].setWidth(dpToPx(46));
                        letterViews[k].setPadding(0,3,0,3);
                        letterViews[k].setBackgroundResource(R.drawable.button_letter);
                        letterViews[k].setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
                        letterViews[k].setTextColor(Color.WHITE); letterViews[k].setTypeface(Typeface.DEFAULT_BOLD);
                        letterViews[k].setText(scrambledLetters.get(k).getLetter().toString());
                        letterViews[k].setTextSize(dpToPx(12)); letterViews[k].setLayoutParams(letterParams);
                        lettersLayout.addView(letterViews[k]);
                        // Each listener captures its own letter, so the button text is not read
                        // back on tap.
                        letterViews[k].setOnClickListener(view -> onLetterClick(letter, view));
                    }
                }
                else {
                    showGameResult();
                }
            }else if(this.mode == 1){
                // Practice draws a question type from 1 to 3 for every question and reuses the
                // layouts of study steps 1 to 3 for it.
                roundMode = new  Random().nextInt(3)+1;
                questionView.setText(getString(questionTypeNames[roundMode-1]));
                wordView.setBackground(null);
                backLetterView.setVisibility(View.GONE);
                lettersLayout.setVisibility(View.GONE);
                skipWritingButton.setVisibility(View.GONE);

                // The guard matches nextAfterAnswer, which ends the session once index passes
                // rounds.
                if(index <= rounds) {
                    String correctOption, otherOptions;
                    if(roundMode == 1){
                        String[] pieces = options.split("\\|");
                        setHtmlText(meaningView, buildOptionsHtml(pieces));
                        referencedAnswer = options.split("\\|")[0];
                        correctOption = questionText; otherOptions = meanings;
                        meaningView.setVisibility(View.VISIBLE);
                        wordView.setText("******");
                    } else if(roundMode == 2){
                        wordView.setText(questionText);
                        meaningView.setVisibility(View.GONE);
                        referencedAnswer = questionText;
                        String[] pieces = terms.split(",");
                        correctOption = pieces[0]; otherOptions = meanings;
                    }else{
                        wordView.setText(questionText);
                        meaningView.setVisibility(View.GONE);
                        referencedAnswer = questionText;
                        String[] pieces = meanings.split(",");
                        correctOption = pieces[0]; otherOptions = terms;
                    }
                    String orderedItems = insertCorrectOption(correctOption, otherOptions);
                    showOptions(orderedItems.split(","));
                }
            }
        }else{
            showAlertDialog(getString(R.string.error),getString(R.string.error_system_cant_show_questions),0,android.R.string.cancel, 2);
        }
    }

    /**
     * The close buttons of the game and result panels show a loaded interstitial first, whose
     * callbacks then return home.
     */
    public void closeActivities(View view) {
        if (view.getId() == R.id.btn_close_game || view.getId() == R.id.btn_close_result) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
                return;
            }
        }
        refreshStats();
    }

    /**
     * Required by OnAnswerListener; nothing is done with the reported values.
     */
    @Override
    public void onAnswerRecorded(int answerId, int gramPos, String word, int adapterPos, int hoverPos, int mode) {
    }

    /**
     * Acknowledges a purchase: c() supplies the token set on the params, and the first element of
     * e(), cast to String, is handed to verifyPurchase when the acknowledgement returns.
     */
    void consumePurchase(Purchase purchase) {
        final String purchaseEvaluatedValue = (String) purchase.e().get(0);
        AcknowledgePurchaseParams.Builder paramsBuilder = AcknowledgePurchaseParams.newBuilder();
        paramsBuilder.setPurchaseToken(purchase.c());

        AcknowledgePurchaseParams acknowledgePurchaseParams = paramsBuilder.build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1-> verifyPurchase(purchaseEvaluatedValue, billingResult1));
    }

    /**
     * Marks the current word learned in step 0. Only when questionRepo confirms the increment is
     * the word queued for review and the step counter advanced; after five words reviewQueue
     * matches rounds and the review steps replay them.
     */
    public void learnQuestion(View view) {
        boolean incremented = questionRepo.incrementRounds(questionId);
        if(incremented){
            reviewQueue.add(new Question(questionId, this.termIndex));
            onRoundCompleted();
            showNextQuestion();
        }
    }

    /**
     * Routes three entry points: the premium button opens the premium panel, the more icon opens
     * the menu, and any other view opens a more-apps dialog whose primary button starts the store
     * search (action 3).
     */
    public void moreActivity(View view) {
        if (view.getId() == R.id.btn_go_premium) {
            showPremiumScreen();
            return;
        }
        if (view.getId() == R.id.ic_more) {
            showMoreMenu();
            return;
        }
        showMessageDialog(context, R.string.more_apps,
                getString(R.string.visit_app_message,
                        "<font color=\"#7bd58d\"><b>"+getString(android.R.string.ok)+"</b></font>"),
                android.R.string.ok, R.string.not_now, 3);
    }

    /**
     * Builds an indeterminate, non-cancelable spinner dialog; startGame dismisses it after setup.
     */
    public void showLoadingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        loadingDialog = builder.create();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 20, 10, 20);

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        layout.addView(progressBar);

        loadingDialog.setView(layout);


        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Shown after a purchase is verified: returns to the home panel and offers a single button
     * whose action 4 restarts the activity.
     */
    public void showThanksDialog(Context c) {
        this.contentPremium.setVisibility(View.GONE);
        contentHome.setVisibility(View.VISIBLE);
        showMessageDialog(c, R.string.thank_you, getString(R.string.item_bought_message),
                R.string.alright,0, 4);
    }

    /**
     * Three-row menu whose rows map to actions in onMoreMenuClicked; cancel just closes it.
     */
    public void showMoreMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final CharSequence[] selections = new CharSequence[]{
                getString(R.string.rate_us),
                getString(R.string.more_apps),
                getString(R.string.privacy_policy)
        };
        builder.setItems(selections, (dialogInterface, which) -> onMoreMenuClicked(dialogInterface, which));
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> dialogInterface.cancel());
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * At home it asks before leaving, with exit as the secondary button and exitAction 1, so
     * confirming finishes the activity. After a session ended it goes home, through the
     * interstitial when one is loaded, and outside a game, such as on the premium panel, it goes
     * straight home. During a game it pauses and offers resume or leave, where leaving uses
     * exitAction 2.
     */
    @Override
    public void onBackPressed() {
        String message;
        String title;
        int yesText;
        int noText;
        int exitAction;
        if (atHome) {
            title = getString(R.string.exit_game_alert_title);
            yesText = R.string.no;
            noText = R.string.exit;
            exitAction = 1;
            message = "";
        }else{
            if (stopped) {
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    return;
                }
                refreshStats();
                return;
            }

            if(!startedGame){
                refreshStats();
                return;
            }
            title = getString(R.string.exit_game_alert_title);
            message = pendingTitle;
            yesText = R.string.resume;
            noText = R.string.leave_anyway;
            exitAction = 2;
        }
        showAlertDialog(title, message, yesText, noText, exitAction);
    }

    /**
     * Opens external targets by action id: 2 the app's store page, 5 the privacy page, 6 a
     * feedback email with a preset subject, any other id a store search. Launch failures show the
     * exception in a snackbar. Only 2 and 6 reach markEvaluated; the other ids return first.
     */
    public void handleMenuAction(int actionId) {
        if (actionId != 6) {
            if (actionId != 2) {
                if (actionId == 5) {
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.studio.example/apps/privacy/")));
                        return;
                    } catch (ActivityNotFoundException e2) {
                        showSnackbar("ERROR: " + e2);
                        return;
                    }
                }
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:Example Studio")));
                } catch (ActivityNotFoundException e3) {
                    showSnackbar("ERROR: " + e3);
                }
                return;
            } else {
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+this.context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    showSnackbar("ERROR: " + e);
                }
            }
        } else {
            String subject = getString(R.string.app_name)+": "+getString(R.string.eval_mail_subject);

            String[] addresses = new String[]{"support@studio.example"};

            Intent myEmail = new Intent(Intent.ACTION_SENDTO);
            myEmail.setData(Uri.parse("mailto:"));
            myEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
            myEmail.putExtra(Intent.EXTRA_EMAIL, addresses);
            // The chooser opens only if some app can handle the mailto intent; otherwise nothing
            // is shown.
            if (myEmail.resolveActivity(MainActivity.this.getPackageManager()) != null){
                startActivity(Intent.createChooser(myEmail, getString(R.string.tell_more_issues)));
            }
        }
        userPrefs.markEvaluated();
    }

    /**
     * b() equal to 1 sends the purchase on to acknowledgement, 2 shows the pending message, and
     * other values are ignored.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.b() == 1) {
            consumePurchase(purchase);
        }else if (purchase.b() == 2) {
            showSnackbar(getString(R.string.item_purchased_pending));
        }
    }

    /**
     * After an acknowledgement whose a() is 0, premium is unlocked only if it was not already, and
     * the thanks dialog is posted to the main looper so it is built on the UI thread.
     */
    private void verifyPurchase(String title,
            BillingResult billingResult1) {
        if (billingResult1.a() == 0) {
            if (!userPrefs.isPurchased()) {
                userPrefs.unlockPremium(title);
                Handler mHandler2 = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        showThanksDialog(context);
                    }
                };
                mHandler2.obtainMessage(0, "").sendToTarget();
            }
        }
    }

    /**
     * Skips the word in step 0 without changing index, so a skipped word does not count toward the
     * five; questionRepo must confirm the skip before the next word appears.
     */
    public void skipQuestion(View view) {
        if (questionRepo.incrementSkipped(questionId)) {
            showNextQuestion();
        }
    }

    public void skipWriting(View view) {
        // A skipped word still counts as a question and is recorded as a miss with the answer "x".
        // The answered flag blocks a second skip until the next question clears it.
        if (answered) return;
        answered = true;
        index++; wrongTimes++;
        // The correct word is shown while the one-second delay runs.
        wordView.setText(referencedAnswer);
        answerHistory.add(questionRepo.recordAnswer(questionId, roundMode, referencedAnswer, "x", meaning, false));
        new Handler().postDelayed(this::advanceAfterWriting, 1000);
    }


    /**
     * initViews must run before refreshStats, which reads the bound views and userPrefs; billing
     * connects last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        refreshStats();
        initBilling();
    }

    /**
     * For non-purchasers the ad views are destroyed before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if(!userPrefs.isPurchased()){
            if(gameBannerAd != null){
                gameBannerAd.destroy();
            }
            if (endingBannerAd != null) {
                endingBannerAd.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Banners are paused while in the background. A running game stops its play timer so time away
     * is not counted; otherwise the cache directory is cleared.
     */
    @Override
    public void onPause() {
        if(!userPrefs.isPurchased()){

            if(gameBannerAd != null){
                gameBannerAd.pause();
            }
            if (endingBannerAd != null) {
                endingBannerAd.pause();
            }

        }
        if(startedGame) {
            cancelPlayTimer();
        }else{
            clearCache(context);
        }
        super.onPause();
    }

    /**
     * On return to a running game a pause dialog appears unless one is already open; its dismissal
     * restarts the play timer through onDialogDismissed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(startedGame){
            if (!roundEnded && !paused){
                showAlertDialog(getString(R.string.paused_game_info),"",R.string.resume,0,0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows a non-cancelable dialog and pauses play first by stopping the play timer and setting
     * paused. The primary button only resumes, the optional secondary button confirms exitAction,
     * and onDialogDismissed decides what follows. A zero text id leaves that button out.
     */
    public void showAlertDialog(String title, String message, int yesText, int noText, final int exitAction) {
        cancelPlayTimer();
        paused = true;
        // message must not be null, since equals is called on it.
        boolean hasMessage = !message.equals("");
        final boolean[] confirmed = {false};
        int m4 = dpToPx(4.0F);
        int m6 = dpToPx(6.0F);
        int m10 = dpToPx(10.0F);
        int m20 = dpToPx(20.0F);
        AlertDialog ad = (new AlertDialog.Builder(context)).create();
        LinearLayout layout = new LinearLayout(context);layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(m10,m20,m10,m20);
        TextView titleView = new TextView(context);
        TextView messageView = new TextView(context);
        TextView notNowButton = new TextView(context);
        MaterialButton okButton = new MaterialButton(context);
        titleView.setPadding(m6,m20,m6,m10); titleView.setTextSize(22); titleView.setTextColor(onPrimaryColor); titleView.setText(title);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);titleView.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(titleView);
        if(hasMessage){
            messageView.setPadding(m6,0,m6,m10); messageView.setTextSize(16);
            messageView.setTextColor(Color.parseColor("#93939e"));
            messageView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
            setHtmlText(messageView, message);
            layout.addView(messageView);
        }

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(this.dpToPx(160.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.CENTER_HORIZONTAL;
        lParams.setMargins(0,m4,0,m4);
        if(yesText != 0){
            okButton.setTextSize(16); okButton.setTextColor(Color.WHITE);
            okButton.setText(getString(yesText).toUpperCase()); okButton.setBackgroundColor(accentColor);
            okButton.setLayoutParams(lParams);
            okButton.setTypeface(Typeface.DEFAULT);
            okButton.setCornerRadius(36);
            okButton.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);

            layout.addView(okButton);
        }
        if(noText != 0){
            notNowButton.setPadding(m10,m10,m10,m10); notNowButton.setTextSize(14);
            notNowButton.setTextColor(onPrimaryColor); notNowButton.setText(getString(noText).toUpperCase());
            notNowButton.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
            layout.addView(notNowButton);
        }

        ad.setView(layout);
        ad.setCancelable(false);
        ad.show();
        okButton.setOnClickListener(view -> {
            ad.dismiss();
            confirmed[0] = false;
        });
        if(noText != 0){
            notNowButton.setOnClickListener(view -> {
                ad.dismiss();
                confirmed[0] = true;
            });
        }
        ad.setOnDismissListener(dialogInterface -> onDialogDismissed(confirmed, exitAction, dialogInterface));
    }

    /**
     * Attaches full-screen callbacks to the interstitial just loaded; it must be called while
     * interstitialAd is non-null.
     */
    private void fullScreenContentCallback(){
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Cleared once shown so the same interstitial is never shown twice. The other
                // callbacks return to the home screen.
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                refreshStats();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                refreshStats();
            }
        });
    }

    /**
     * Long snackbar anchored on the placeSnackbar view, using the text color resolved in
     * initViews.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.placeSnackbar), message, BaseTransientBottomBar.LENGTH_LONG);
        snackbar.setTextColor(snackbarTextColor);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.setAction("Action", null);
        snackbar.show();
    }

}
