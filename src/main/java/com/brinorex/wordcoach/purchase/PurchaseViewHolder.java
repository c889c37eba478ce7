/*
 * Caches the title, description and buy button views of one purchase row, looked up once by id so
 * PurchaseAdapter can refill them on each bind.
 */
package com.brinorex.wordcoach.purchase;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorex.wordcoach.R;
import com.google.android.material.button.MaterialButton;

class PurchaseViewHolder extends RecyclerView.ViewHolder
{
    TextView title;
    TextView description;
    MaterialButton buyButton;

    PurchaseViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title_purchase);
        description = itemView.findViewById(R.id.description_purchase);
        buyButton = itemView.findViewById(R.id.btn_purchase);
    }

}
