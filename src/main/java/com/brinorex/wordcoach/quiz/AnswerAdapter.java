/*
 * Renders Question items in one of two layouts chosen by the constructor's mode. Modes 2 and 3
 * show word tiles, dimmed when not selectable and highlighted when hovered, and forward taps on
 * selectable tiles to the OnAnswerListener. Other modes show read-only review rows with the
 * question type label, suffix, correct and chosen answers, and a hit or miss icon.
 */
package com.brinorex.wordcoach.quiz;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorex.wordcoach.R;
import com.brinorex.wordcoach.OnAnswerListener;

import java.util.List;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerViewHolder>
{
    private List<Question> items;
    private OnAnswerListener listener;
    private int mode;
    private int[] labelIds;

    public AnswerAdapter(List<Question> items, int mode, Context context, OnAnswerListener listener) {
        super();
        this.items = items;
        this.mode = mode;
        this.listener = listener;
        // Indexed by type - 1, so review rows need a type from 1 to 4; type 4 uses the writing
        // label.
        labelIds = new int[]{R.string.meaning, R.string.synonym, R.string.antonyms, R.string.writing};
    }

        // Create new views (invoked by the layout manager)
        @Override
        public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view
            int listId = R.layout.list_ans;
            // The layout depends on mode only, not viewType, so every row of one adapter shares a
            // layout.
            if (mode == 2 || mode == 3){
                listId = R.layout.list_pairs;
            }
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(listId, parent, false);
            return new AnswerViewHolder(view);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final AnswerViewHolder holder, int position) {
            final Question item = items.get(position);

            if (mode == 2 || mode == 3){
                holder.word.setText(item.getWord());
                // Both branches set alpha and background explicitly, since recycled views keep the
                // values of the previous item.
                if (!item.isSelectable()){
                    holder.word.setAlpha(0.3f);
                }else{
                    holder.word.setAlpha(1f);
                }

                Log.i("xcoachx", "isHover: " + item.isHover());
                if (!item.isHover()){
                    holder.word.setBackgroundResource(R.drawable.btn_pairs);
                }else{
                    holder.word.setBackgroundResource(R.drawable.btn_blue_unpressed);
                }

                holder.itemView.setOnClickListener(v -> onItemClick(item, position, v));
            }else{

                boolean isCorrect = item.isHit();
                int type = item.getType();

                holder.questionType.setText(labelIds[type - 1]);
                holder.suffix.setText(item.getSuffix());

                // Type 4 hides the correct answer and its title; the other branch makes them
                // visible again because a recycled row may have had them hidden.
                if (type == 4){
                    holder.correctAnswer.setVisibility(View.GONE);
                    holder.rightAnswerTitle.setVisibility(View.GONE);
                }else{
                    holder.correctAnswer.setVisibility(View.VISIBLE);
                    holder.rightAnswerTitle.setVisibility(View.VISIBLE);
                    holder.correctAnswer.setText(item.getCorrectAnswer());
                }

                holder.userAnswer.setText(item.getChosenAnswer());
                holder.statusIcon.setImageResource(isCorrect ? R.drawable.ic_status_hit_20 : R.drawable.ic_status_missed_20);
                Log.i("xwordx", "Correta: " + item.getCorrectAnswer() + ", Escolhida: " + item.getChosenAnswer());
            }
        }

    /**
     * Taps on unselectable tiles are dropped; otherwise the listener gets the item's answer id,
     * gram position, word and hover position with the bound position and this adapter's mode.
     */
    private void onItemClick(Question item, int position, View v) {

            if (item.isSelectable()) {
                listener.onAnswerRecorded(item.getAnswerId(), item.getGramPos(), item.getWord(), position, item.getHoverPos(), mode);
            }

        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            } else return 0;
        }

}
