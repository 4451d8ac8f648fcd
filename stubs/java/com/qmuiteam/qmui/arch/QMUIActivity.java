/*
 * Stand-in for QMUI's arch base activity (com.qmuiteam.qmui.arch.QMUIActivity), written for this app.
 * Just an AppCompatActivity: none of QMUI arch's fragment container, swipe-back or skin handling.
 */
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {
}
