/*
 * Shows ProductItem entries as rows of title, description and buy button, and starts a Google Play
 * Billing purchase on tap. The list, BillingClient and Activity are stored from the constructor;
 * each row's click handler launches the billing flow for that row's SkuDetails on the stored
 * Activity.
 */
package com.brinorex.wordcoach.purchase;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorex.wordcoach.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseViewHolder>
{
    private List<ProductItem> items;
    private BillingClient billingClient;
    private Activity activity;

    public PurchaseAdapter(List<ProductItem> items, BillingClient billingClient, Activity activity, Context context) {
        super();
        this.items = items;
        this.billingClient = billingClient;
        this.activity = activity;
    }

        // Create new views (invoked by the layout manager)
        @Override
        public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_purchase_items, parent, false);
            return new PurchaseViewHolder(view);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final PurchaseViewHolder holder, int position) {

            // The strings from f(), a() and c() fill the title, description and button text in
            // that order.
            final SkuDetails details = items.get(position).getDetails();
            String title = details.f();
            String description = details.a();
            // Cuts the title at its first '(' and trims, so "Gold Pack (extra)" becomes "Gold
            // Pack"; a title without '(' is shown whole.
            if (title.contains("("))
                title = title.substring(0, title.indexOf("(")).trim();

            holder.title.setText(title);
            holder.description.setText(description);
            holder.buyButton.setText(details.c());

            // The lambda captures this row's details, so a tap buys the product bound here;
            // recycling rebinds and replaces it.
            holder.buyButton.setOnClickListener(v -> launchPurchase(details, v));
        }

        private void launchPurchase(SkuDetails details, View v) {

            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(details);

            // Continue to the purchase confirmation screen
            BillingFlowParams flowParams = builder.build();

            // Only the SkuDetails is set on the parameters; the billing UI opens on the stored
            // Activity.
            billingClient.launchBillingFlow(activity, flowParams);
        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // A null list shows as empty.
            if (items != null) {
                return items.size();
            } else return 0;
        }

}
