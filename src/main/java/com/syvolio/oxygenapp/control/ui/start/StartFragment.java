package com.syvolio.oxygenapp.control.ui.start;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import checks.Checks;

import com.syvolio.oxygenapp.control.R;

import common.ComponentBuilder;

import viewmodel.StartViewModel;

public final class StartFragment extends Fragment {
    @Override
    public final void n() {
        F = true;
        new ComponentBuilder(this).obtain(StartViewModel.class);
    }

    /**
     * The view is inflated with attachToRoot false because the fragment host adds it to the
     * container itself.
     */
    @Override
    public final View r(LayoutInflater inflater, ViewGroup container) {
        Checks.checkParameterNotNull(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_start, container, false);
        // Throws if inflation returned null, so callers always get a view.
        Checks.checkValueNotNull(inflate, "inflate(...)");
        return inflate;
    }
}
