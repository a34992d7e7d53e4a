/*
 * A TextView that works as a spinner. attachDataSource copies the strings into its own list, hands
 * them to a modal ListPopupWindow anchored to the view, and shows the first item. A tap opens the
 * popup. Picking an item updates the text and index, closes the popup, then calls the
 * item-selected listener. Any dismissal of the popup calls the dismiss listener.
 */
package com.bradetor.sdk.ui.views.snipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Text field showing the selected item; a tap opens a drop-down list of its items. */
public class NiceSpinner extends TextView {

    public interface OnDismissComplete {
        void setDismisComplete();
    }

    private final List<String> mItems = new ArrayList<String>();
    private ListPopupWindow mPopup;
    private int mSelectedIndex;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;
    private OnDismissComplete mOnDismissComplete;

    public NiceSpinner(Context context) {
        super(context);
        init();
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
        mPopup = new ListPopupWindow(getContext());
        mPopup.setAnchorView(this);
        // Modal, so a touch outside closes the list instead of reaching the views beneath it.
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection and dismissal happen before the listener runs, so the listener sees
                // the new text and index.
                setSelectedIndex(position);
                dismissDropDown();
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnDismissComplete != null) {
                    mOnDismissComplete.setDismisComplete();
                }
            }
        });
    }

    public void attachDataSource(List<String> items) {
        // Copied into the spinner's own list, so later changes to the caller's list are not seen.
        // An empty list shows empty text with index 0.
        mItems.clear();
        mItems.addAll(items);
        mPopup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, mItems));
        setSelectedIndex(0);
    }

    private void setSelectedIndex(int index) {
        mSelectedIndex = index;
        // Only the empty case is guarded; indices come from the popup's own positions or from 0.
        setText(mItems.isEmpty() ? "" : mItems.get(index));
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setOnDismissCompleteListener(OnDismissComplete listener) {
        mOnDismissComplete = listener;
    }

    public boolean getHideArrow() {
        return false;
    }

    public void showDropDown() {
        mPopup.show();
    }

    public void dismissDropDown() {
        mPopup.dismiss();
    }
}
