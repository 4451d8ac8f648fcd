package com.evveno.constructor.exam.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

// dialog action that only closes the dialog
final class DismissAction implements c.b {
   public static final DismissAction INSTANCE = new DismissAction();

   @Override
   public final void a(b dialog, int index) {
      dialog.dismiss();
   }
}
