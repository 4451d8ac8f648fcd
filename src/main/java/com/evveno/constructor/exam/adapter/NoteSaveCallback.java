/*
 * Takes the text saved from the note dialog and applies it to the question whose note button was
 * tapped.
 */
package com.evveno.constructor.exam.adapter;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.evveno.constructor.exam.storage.QuestionDao;

final class NoteSaveCallback extends Lambda<Unit> implements Function1<String, Unit> {
   final NoteClickListener clickListener;

   public final void onNoteSaved(String it) {
      // Saving unchanged text does nothing, so the model, the view and storage are written only
      // when the note differs; Objects.equals also copes with a null stored note.
      if (!Objects.equals(this.clickListener.item.getNote(), it)) {
         this.clickListener.item.setNote(it);
         this.clickListener.noteView.setText(this.clickListener.item.getNote());
         QuestionDao.saveNote(this.clickListener.item);
      }

   }

   @Override
   public Unit invoke(String it) {
      this.onNoteSaved(it);
      return Unit.INSTANCE;
   }

   NoteSaveCallback(NoteClickListener clickListener) {
      super(1);
      this.clickListener = clickListener;
   }
}
