/*
 * Receives the prompt's outcome: membership already active, or ad option chosen.
 */
package com.evveno.constructor.exam.loginAndVip.ui;

public interface VipDialogCallback {
    public void onVipActive();
    public void onAdShown();
}
