/*
 * Handles a tap on one answer option and keeps the question's chosen answers in step with the
 * checkboxes in the options layout. A question counts as multiple-choice when its correct answer
 * is longer than one character. In that case a tap toggles just this option; otherwise it makes
 * this option the only choice.
 */
package com.evveno.constructor.exam.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.evveno.constructor.exam.ViewIds;
import com.evveno.constructor.exam.entity.QuestionModel;
import com.evveno.constructor.exam.entity.QuestionOptionsModel;

import java.util.Objects;

final class OptionClickListener
   implements android.view.View.OnClickListener {
      final QuestionOptionsModel option;
      final View optionView;
      final LinearLayout linearLayoutOptions;
      final QuestionModel item;

      OptionClickListener(QuestionOptionsModel option, View optionView, QuestionAdapter adapter, LinearLayout linearLayoutOptions, QuestionModel item) {
         this.option = option;
         this.optionView = optionView;
         this.linearLayoutOptions = linearLayoutOptions;
         this.item = item;
      }

      @Override
      public final void onClick(View it) {
         if (item.getAnswer().length() > 1) {
            int childCount;

            // Toggling off a multiple-choice option: every row is scanned, the box whose text
            // equals the option's name is unchecked, and then the name leaves the chosen set.
            if (item.getYourAnswers().contains(option.getName())) {
               childCount = linearLayoutOptions.getChildCount();

               for (int i = 0; i < childCount; ++i) {
                  View itemView = linearLayoutOptions.getChildAt(i);
                  CheckBox optionBox = (CheckBox) itemView.findViewById(ViewIds.cb_options);
                  if (Objects.equals(optionBox.getText(), option.getName())) {
                     CheckBox checkedBox = (CheckBox) itemView.findViewById(ViewIds.cb_options);
                     checkedBox.setChecked(false);
                  }
               }

               item.getYourAnswers().remove(option.getName());
            } else {
               // Toggling on changes only the tapped row's own box.
               CheckBox optionBox = (CheckBox) optionView.findViewById(ViewIds.cb_options);
               optionBox.setChecked(true);
               item.getYourAnswers().add(option.getName());
            }
         } else {
            // For a single choice, the chosen set is emptied before adding, and every box is
            // cleared before the tapped one is checked. Picking B after A therefore leaves only B
            // chosen, both in the model and on screen.
            item.getYourAnswers().clear();
            item.getYourAnswers().add(option.getName());
            int childCount = linearLayoutOptions.getChildCount();

            for (int i = 0; i < childCount; ++i) {
               View itemView = linearLayoutOptions.getChildAt(i);
               CheckBox optionBox = (CheckBox) itemView.findViewById(ViewIds.cb_options);
               optionBox.setChecked(false);
            }

            CheckBox selectedBox = (CheckBox) optionView.findViewById(ViewIds.cb_options);
            selectedBox.setChecked(true);
         }

      }
   }
