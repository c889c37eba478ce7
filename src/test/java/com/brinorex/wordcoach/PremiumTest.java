/*
 * Tests the premium screen against the billing stub. Unpaid, buying shows a cancellation snackbar
 * and unlocks nothing. Paid, the purchase sets the premium preferences, stores the tier's id and
 * restarts into an ad-free app. A purchase left from before is found again at launch after the
 * preferences are cleared.
 */
package com.brinorex.wordcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PremiumTest extends AppTestCase {

    private View tier(int position) {
        return ((RecyclerView) activity.findViewById(R.id.rvPurchases)).getLayoutManager().findViewByPosition(position);
    }

    private void buy(int position) {
        tier(position).findViewById(R.id.btn_purchase).performClick();
        idle();
    }

    @Test
    public void premiumScreenListsTheTiersAndAnUnpaidPurchaseUnlocksNothing() {
        launch();
        tap(R.id.btn_go_premium);
        assertTrue(shown(R.id.contentPremium));
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rvPurchases)).getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("Premium tier " + (i + 1), ((TextView) tier(i).findViewById(R.id.title_purchase)).getText().toString());
        }
        assertEquals("$1.99", ((TextView) tier(0).findViewById(R.id.btn_purchase)).getText().toString());
        // Tier 4 costs 4 × $1.99 = $7.96.
        assertEquals("$7.96", ((TextView) tier(3).findViewById(R.id.btn_purchase)).getText().toString());

        // With the stub not paying, the purchase ends as cancelled by the user.
        buy(0);
        assertNotNull(findText(activity.findViewById(R.id.placeSnackbar), activity.getString(R.string.canceling_by_user)));
        assertFalse(prefs().getBoolean("is_premium", false));

        ((ViewGroup) activity.findViewById(R.id.contentPremium)).getChildAt(0).performClick();
        assertTrue(shown(R.id.contentHome));
    }

    @Test
    public void paidPurchaseIsAcknowledgedUnlocksPremiumAndRestarts() throws Exception {
        // Set before launch so the purchase flow completes as paid.
        BillingClient.setPaysForTest(true);
        launch();
        tap(R.id.btn_go_premium);
        buy(1);
        assertTrue(prefs().getBoolean("is_premium", false));
        assertTrue(prefs().getBoolean("purchased", false));
        // Position 1 stores "tier_2": product ids count from 1.
        assertEquals("tier_2", prefs().getString("item_purchased", ""));
        assertTrue(shown(R.id.contentHome));
        // ALRIGHT finishes the activity and starts MainActivity again with a restart intent.
        tapInDialog("ALRIGHT");
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // Builds a new activity from that intent to play the restarted app.
        controller = Robolectric.buildActivity(MainActivity.class, restart).setup();
        activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_go_premium).getVisibility());
        startStudy();
        assertEquals(View.GONE, activity.adsGameFrame.getVisibility());
        assertEquals(0, activity.adsGameFrame.getChildCount());
        assertNull(activity.interstitialAd);
    }

    @Test
    public void purchaseFoundAtStartIsAcknowledgedAndUnlocked() {
        BillingClient.setPaysForTest(true);
        launch();
        tap(R.id.btn_go_premium);
        buy(2);
        // With preferences cleared, only the purchase kept by the billing stub can restore premium
        // at launch, along with the thank-you dialog.
        prefs().edit().clear().commit();
        launch();
        assertTrue(prefs().getBoolean("is_premium", false));
        assertEquals("tier_3", prefs().getString("item_purchased", ""));
        assertNotNull(findText(dialog().getWindow().getDecorView(), activity.getString(R.string.thank_you)));
    }
}
