package com.pribenex.rd_erp.daily_transaction.ui.mark_leave;

import a.b.k.m;
import a.n.q;
import a.n.u;
import a.n.v;
import a.n.w;
import a.n.x;
import a.n.z;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.ActivityHelper;
import app.viewmodel.ComingSoonViewModel;

import com.pribenex.rd_erp.R;

/**
 * Placeholder screen that only shows the message text from ComingSoonViewModel.
 */
public class MarkLeaveFragment extends Fragment {

    public ComingSoonViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ActivityHelper.setupActionBar((m) g());

        // obtain the view model from the fragment's view model store
        Activity activity = g();
        // The view model is resolved by hand from this fragment's store, so one instance per store
        // survives view recreation.
        if (activity == null) {
            throw new IllegalStateException("Can't create ViewModelProvider for detached fragment");
        }
        Application application = activity.getApplication();
        if (application == null) {
            throw new IllegalStateException("Your activity/fragment is not yet attached to Application. You can't request ViewModel before onCreate call.");
        }
        // A single application-wide factory is created on first use and reused afterwards.
        if (v.b == null) {
            v.b = new v(application);
        }
        w factory = v.b;
        z store = d();
        String canonicalName = ComingSoonViewModel.class.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // Keyed the same way as the androidx default key, so a provider lookup for this class
        // resolves to the same entry.
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
        u model = store.a.get(key);
        // A new model is created only when the stored entry is absent or of another type.
        if (!ComingSoonViewModel.class.isInstance(model)) {
            model = factory instanceof x ? ((x) factory).a(key, ComingSoonViewModel.class)
                    : factory.a(ComingSoonViewModel.class);
            u previous = store.a.put(key, model);
            if (previous != null) {
                previous.b();
            }
        }
        viewModel = (ComingSoonViewModel) model;

        View root = inflater.inflate(R.layout.fragment_mark_leave, container, false);
        final TextView textView = root.findViewById(R.id.text_notifications);
        // Each emitted value is cast to String and shown. The cast fails on any other value type.
        viewModel.getMessage().a(this, new q() {
            @Override
            public void a(Object o) {
                String s = (String) o;
                textView.setText(s);
            }
        });
        return root;
    }
}
