/*
 * Shows one text view whose text follows the message LiveData of ComingSoonViewModel, after
 * setting up the action bar.
 */
package com.pribenex.rd_erp.daily_transaction.ui.mark_leave;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.dialog.ActivityHelper;
import app.viewmodel.ComingSoonViewModel;

import com.pribenex.rd_erp.R;

public class MarkLeaveFragment extends Fragment {

    public ComingSoonViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ActivityHelper.setupActionBar((AppCompatActivity) getActivity());

        // obtain the view model from the fragment's view model store
        viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory
                .getInstance(getActivity().getApplication())).get(ComingSoonViewModel.class);

        View root = inflater.inflate(R.layout.fragment_mark_leave, container, false);
        final TextView textView = root.findViewById(R.id.text_notifications);
        // Observing with the view lifecycle owner delivers the current message once the view is
        // started and stops delivery when the view is destroyed, so the captured textView is never
        // updated after teardown.
        viewModel.getMessage().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });
        return root;
    }
}
