/*
 * Stand-in for QMUI's arch base fragment (com.qmuiteam.qmui.arch.QMUIFragment), written for this app.
 * A plain androidx Fragment whose view comes from the no-argument onCreateView() and which calls
 * onViewCreated(View) after the view is created. No fragment transitions, swipe-back or QMUI container.
 */
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class QMUIFragment extends Fragment {

    protected abstract View onCreateView();

    protected void onViewCreated(View rootView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }
}
