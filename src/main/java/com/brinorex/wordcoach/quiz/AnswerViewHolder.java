/*
 * Holds the views of one answer row for both layouts AnswerAdapter inflates, found once by id.
 */
package com.brinorex.wordcoach.quiz;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorex.wordcoach.R;

class AnswerViewHolder extends RecyclerView.ViewHolder
{
    ImageView statusIcon;
    TextView questionType, suffix, correctAnswer, rightAnswerTitle, userAnswer, word;


    /**
     * findViewById returns null for ids absent from the inflated layout; among these fields
     * AnswerAdapter reads only word in modes 2 and 3, and only the other six otherwise.
     */
    AnswerViewHolder(View itemView) {
        super(itemView);
        questionType = itemView.findViewById(R.id.question_type_view);
        suffix = itemView.findViewById(R.id.sufix_target_view);
        correctAnswer = itemView.findViewById(R.id.correct_answer_view);
        rightAnswerTitle = itemView.findViewById(R.id.right_answer_title);
        userAnswer = itemView.findViewById(R.id.user_answer_view);
        word = itemView.findViewById(R.id.word);
        statusIcon = itemView.findViewById(R.id.status_question);
    }

}
