/*
 * Shows one page of customer search results and lets the user page or search again. Initial state
 * comes from the host activity's intent: user id, search text, page number and a serialized
 * ItemDetail list. The search, next and previous buttons each start a CustomerSearchTask with the
 * current text and page. Tapping a row copies that customer's fields into an intent for
 * AfterSearch and finishes the host activity. RecyclerTouchListener turns single taps on rows into
 * ItemClickListener calls.
 */
package com.pribenex.rd_erp.daily_transaction.ui.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.core.adapter.SearchResultAdapter;
import app.dialog.ActivityHelper;
import app.remote.model.ItemDetail;
import app.remote.tasks.CustomerSearchTask;
import app.decor.DividerDecoration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.pribenex.rd_erp.R;
import com.pribenex.rd_erp.daily_transaction.AfterSearch;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

    public TextInputEditText searchInput;
    /**
     * searchText comes from the intent and can be null. Next and previous send whatever value it
     * holds.
     */
    public String searchText, userId = "";
    /**
     * A 1-based page index, seeded from the "clickcount" extra with a default of 1.
     */
    public int pageNumber = 1;
    public FloatingActionButton previousButton, nextButton;

    public SearchFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ActivityHelper.setupActionBar((AppCompatActivity) getActivity());
        View root = inflater.inflate(R.layout.fragment_search, container, false);

        Intent intent = getActivity().getIntent();
        userId = intent.getStringExtra("userid");
        searchText = intent.getStringExtra("txtsearch");
        pageNumber = intent.getIntExtra("clickcount", 1);

        searchInput = (TextInputEditText) root.findViewById(R.id.txtsearch);
        Button button = (Button) root.findViewById(R.id.btnsearch);

        final FragmentActivity activity = getActivity();

        final ProgressDialog progressDialog = new ProgressDialog(activity,
                R.style.MyTheme);

        nextButton = (FloatingActionButton) root.findViewById(R.id.fabnext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper bound applies here, so page 3 requests page 4 whether or not it exists.
                pageNumber++;
                new CustomerSearchTask(getActivity(), userId, searchText,
                        pageNumber, progressDialog, getActivity()).execute();
            }
        });

        previousButton = (FloatingActionButton) root.findViewById(R.id.fabprevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Never goes below 1: at page 1 it asks for page 1 again, and at page 4 it asks
                // for page 3.
                if (pageNumber == 1) {
                    pageNumber = 1;
                    new CustomerSearchTask(getActivity(), userId, searchText, pageNumber, progressDialog,
                            getActivity()).execute();
                } else {
                    pageNumber = pageNumber - 1;
                    new CustomerSearchTask(getActivity(), userId, searchText, pageNumber, progressDialog,
                            getActivity()).execute();
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new search starts again at the first page.
                searchText = searchInput.getText().toString().trim();
                // Empty text sends nothing and leaves pageNumber unchanged.
                if (searchText.length() > 0) {
                    pageNumber = 1;
                    new CustomerSearchTask(getActivity(), userId, searchText, pageNumber, progressDialog,
                            getActivity()).execute();
                }
            }
        });


        // Null when the intent has no "arraylist" extra. The paging buttons are then hidden, and
        // only the search button remains.
        final ArrayList<ItemDetail> searchList = (ArrayList<ItemDetail>)
                getActivity().getIntent().getSerializableExtra("arraylist");

        if (searchList != null) {
            SearchResultAdapter mAdapter = new SearchResultAdapter(activity, searchList);

            // notify the adapter's observers
            mAdapter.notifyDataSetChanged();
            // vertical orientation, not reversed
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            RecyclerView recycleView = (RecyclerView) root.findViewById(R.id.recyclerview);
            // The list's own size does not depend on the adapter contents, so RecyclerView can
            // skip a relayout when items change.
            recycleView.setHasFixedSize(true);
            recycleView.setLayoutManager(mLayoutManager);
            recycleView.addItemDecoration(new DividerDecoration(getActivity()));
            recycleView.setAdapter(mAdapter);
            recycleView.setItemAnimator(new DefaultItemAnimator());
            // Row clicks are detected on the RecyclerView as a whole instead of through per-row
            // listeners.
            recycleView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    recycleView, new ItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            // position indexes searchList directly, since the adapter was built
                            // from this same list.
                            ItemDetail mSelectedItem = searchList.get(position);

                            String sledCode = mSelectedItem.getSledCode();
                            String name = mSelectedItem.getName();
                            String mobile1 = mSelectedItem.getMobile1();
                            String mobile2 = mSelectedItem.getMobile2();
                            String email = mSelectedItem.getEmail();
                            String addressLine1 = mSelectedItem.getAddLine1();
                            String addressLine2 = mSelectedItem.getAddLine2();
                            String addressLine3 = mSelectedItem.getAddLine3();
                            String branch = mSelectedItem.getBranch();
                            // city and state are read as fields, while the others come from
                            // getters.
                            String city = mSelectedItem.city;
                            String state = mSelectedItem.state;
                            String pin = mSelectedItem.getPin();

                            Intent intent = new Intent(getActivity(),
                                    AfterSearch.class);

                            intent.putExtra("userid", userId);
                            intent.putExtra("sled_code", sledCode);
                            intent.putExtra("name", name);
                            intent.putExtra("mobile1", mobile1);
                            intent.putExtra("mobile2", mobile2);
                            intent.putExtra("email", email);
                            intent.putExtra("add_line1", addressLine1);
                            intent.putExtra("add_line2", addressLine2);
                            intent.putExtra("add_line3", addressLine3);
                            intent.putExtra("branch", branch);
                            intent.putExtra("city", city);
                            intent.putExtra("state", state);
                            intent.putExtra("pin", pin);
                            startActivity(intent);
                            // Finishing removes this results screen from the back stack, so Back
                            // from AfterSearch does not return here.
                            getActivity().finish();
                        }
                    }));
        } else {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        }

        return root;
    }


    /**
     * Feeds every touch on the list to a GestureDetector and reports a completed single tap on a
     * row as an ItemClickListener call.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        public final SearchFragment.ItemClickListener itemClickListener;
        public final GestureDetector gestureDetector;


        public RecyclerTouchListener(Context context,
                final RecyclerView recycleView, final SearchFragment.ItemClickListener clickListener) {
            this.itemClickListener = clickListener;
            // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent return true for
            // the up event of a tap, which is the event that fires the click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    recycleView.findChildViewUnder(e.getX(), e.getY());
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Null when the touch falls outside every row, and in that case no click is reported.
            View rowView = rv.findChildViewUnder(e.getX(), e.getY());
            if (rowView != null && itemClickListener != null && gestureDetector.onTouchEvent(e)) {
                // getChildPosition gives the row's adapter position, which the callback then uses
                // as a list index.
                itemClickListener.onClick(rowView, rv.getChildPosition(rowView));
            }

            // The listener never claims the gesture, so scrolling and the rows' own touch handling
            // go on, and onTouchEvent below is never reached.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * The callback RecyclerTouchListener calls with the tapped row view and its position.
     */
    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
