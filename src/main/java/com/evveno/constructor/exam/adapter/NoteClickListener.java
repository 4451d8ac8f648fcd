/*
 * Opens the shared note dialog for one question; the saved text goes to a NoteSaveCallback, which
 * reads back this listener's question and note view to update them.
 */
package com.evveno.constructor.exam.adapter;

import android.view.View;
import android.widget.TextView;

import com.evveno.constructor.exam.entity.QuestionModel;

final class NoteClickListener
   implements android.view.View.OnClickListener {
   final QuestionAdapter adapter;
   final QuestionModel item;
   final TextView noteView;

   @Override
   public final void onClick(View it) {
      QuestionAdapter.openNoteDialog(adapter, item, new NoteSaveCallback(this));
   }

   NoteClickListener(QuestionAdapter adapter, QuestionModel item, TextView noteView) {
      this.adapter = adapter;
      this.item = item;
      this.noteView = noteView;
   }
}
