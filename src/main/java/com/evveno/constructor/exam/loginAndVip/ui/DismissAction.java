/*
 * Dialog button listener that closes whichever dialog it is attached to, and does nothing else.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

// dialog action that only closes the dialog
final class DismissAction implements QMUIDialogAction.ActionListener {
   /**
    * Holds no state, so one shared instance serves every dialog.
    */
   public static final DismissAction INSTANCE = new DismissAction();

   @Override
   public final void onClick(QMUIDialog dialog, int index) {
      dialog.dismiss();
   }
}
