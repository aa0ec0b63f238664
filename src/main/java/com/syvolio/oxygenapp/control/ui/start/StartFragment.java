/*
 * Shows the start screen. onCreate asks a ViewModelProvider scoped to this fragment for a
 * StartViewModel, which creates it on first use and keeps it across configuration changes.
 * onCreateView inflates fragment_start.
 */
package com.syvolio.oxygenapp.control.ui.start;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.syvolio.oxygenapp.control.R;

import kotlin.jvm.internal.Intrinsics;

public final class StartFragment extends Fragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ViewModelProvider(this).get(StartViewModel.class);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Passing false leaves attaching the view to the FragmentManager; the container is given
        // only so the root's layout params resolve.
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
        return view;
    }
}
