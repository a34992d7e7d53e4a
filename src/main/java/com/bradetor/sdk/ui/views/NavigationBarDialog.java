/*
 * A navigation bar view for pop-up dialogs that inflates its own layout into itself, then caches
 * the title, two button containers, their text labels and their icon views so later calls can set
 * text, visibility and click listeners. The configNavBarWith… methods all funnel into one of two
 * configNavBarWithTitleAndButtons overloads, which change a side only when its title is non-null
 * and never hide a container. The configMenu… and configWith… methods instead set both sides'
 * visibility explicitly. State left by an earlier call therefore stays on screen unless a later
 * call overwrites or hides it.
 */
package com.bradetor.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.bradetor.sdk.R;

public class NavigationBarDialog extends FrameLayout {

    private RelativeLayout leftButton;
    private RelativeLayout rightButton;
    private TextView titleView;
    private TextView backTextView;
    private TextView forwardTextView;
    private IconTextView leftImageView;
    private IconTextView rightImageView;

    /**
     * Inflating with this as the root makes the layout's views children of this bar, which must
     * happen before loadViews because findViewById searches this view's own hierarchy.
     */
    public NavigationBarDialog(Context context) {
        super(context);
        LayoutInflater
                .from(context)
                .inflate(R.layout.xa_navigation_bar_layout_for_popup, this);
        loadViews();
    }

    /**
     * Two-argument form used when the bar is declared in an XML layout; it inflates and loads
     * exactly like the one-argument constructor.
     */
    public NavigationBarDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater
                .from(context)
                .inflate(R.layout.xa_navigation_bar_layout_for_popup, this);
        loadViews();
    }

    /**
     * Caches the child views once; if the layout's view types differ from these casts,
     * construction fails with a ClassCastException.
     */
    private void loadViews() {
        titleView = (TextView) findViewById(R.id.nav_bar_title);
        leftButton = (RelativeLayout) findViewById(R.id.left_nav_button);
        rightButton = (RelativeLayout) findViewById(R.id.right_nav_button);
        backTextView = (TextView) findViewById(R.id.back_text_view);
        forwardTextView = (TextView) findViewById(R.id.forward_text_view);

        leftImageView = (IconTextView) findViewById(R.id.back_image_view);
        rightImageView = (IconTextView) findViewById(R.id.forward_image_view);
    }

    /**
     * Seven arguments select the seven-argument overload; with both button titles null only the
     * title changes and each side keeps its previous state.
     */
    public void configNavBarWithTitle(String title) {
        configNavBarWithTitleAndButtons(title, null, null,
                null, null,
                null, null);
    }

    /**
     * Goes through the five-argument overload, so the left icon's visibility and background are
     * left as they were.
     */
    public void configNavBarWithTitleAndLeftButton(String title, String leftButtonTitle,
                                                   View.OnClickListener leftButtonAction) {
        configNavBarWithTitleAndButtons(title, leftButtonTitle, leftButtonAction,
                null, null);
    }

    /**
     * A null leftButtonBgID hides the left icon; a non-null one shows it with that background
     * resource.
     */
    public void configNavBarWithTitleAndLeftButton(String title, String leftButtonTitle,
                                                   Integer leftButtonBgID, View.OnClickListener leftButtonAction) {
        configNavBarWithTitleAndButtons(title, leftButtonTitle, leftButtonBgID, leftButtonAction,
                null, null, null);
    }

    public void configNavBarWithTitleAndRightButton(String title, String rightButtonTitle,
                                                    View.OnClickListener rightButtonAction) {
        configNavBarWithTitleAndButtons(title, null, null,
                rightButtonTitle, rightButtonAction);
    }

    public void configNavBarWithTitleAndRightButton(String title, String rightButtonTitle,
                                                    Integer rightButtonBgID,
                                                    View.OnClickListener rightButtonAction) {
        configNavBarWithTitleAndButtons(title, null, null,
                null, rightButtonTitle, rightButtonBgID, rightButtonAction);
    }

    /**
     * Unlike the config methods, this shows the left container even when leftButtonTitle is null.
     */
    public void updateLeftButton(String leftButtonTitle,
                                 View.OnClickListener leftButtonAction) {
        backTextView.setText(leftButtonTitle);
        leftButton.setOnClickListener(leftButtonAction);
        leftButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the container; the icon view's own visibility is left unchanged.
     */
    public void invisibleLeftMenu() {
        leftButton.setVisibility(View.GONE);
    }

    public void invisibleRightMenu() {
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Shows the right container unconditionally, whatever rightButtonTitle is.
     */
    public void updateRightButton(String rightButtonTitle,
                                  View.OnClickListener rightButtonAction) {
        forwardTextView.setText(rightButtonTitle);
        rightButton.setOnClickListener(rightButtonAction);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * A side is touched only when its title is non-null, so passing null never hides a button that
     * an earlier call showed. With a non-null title and a null listener, the container's previous
     * listener is replaced by null.
     */
    public void configNavBarWithTitleAndButtons(String title, String leftButtonTitle,
                                                View.OnClickListener leftButtonAction,
                                                String rightButtonTitle,
                                                View.OnClickListener rightButtonAction) {
        titleView.setText(title);
        if (leftButtonTitle != null) {
            backTextView.setText(leftButtonTitle);
            leftButton.setOnClickListener(leftButtonAction);
            leftButton.setVisibility(View.VISIBLE);
        }
        if (rightButtonTitle != null) {
            forwardTextView.setText(rightButtonTitle);
            rightButton.setOnClickListener(rightButtonAction);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both containers and both icon views, the only config method that clears every button
     * element.
     */
    public void configNavBarWithOnlyTitle(String title){
        titleView.setText(title);
        leftButton.setVisibility(View.GONE);
        leftImageView.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);
    }

    /**
     * Puts the label on the icon view rather than backTextView, and attaches the same listener to
     * the icon and its container so a tap on either runs the action.
     */
    public void configMenuOnlyLeftMenu(String title, String leftButtonTitle,
                                       View.OnClickListener leftButtonAction){
        titleView.setText(title);
        leftImageView.setText(leftButtonTitle);
        leftButton.setVisibility(View.VISIBLE);
        leftImageView.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);
        leftImageView.setOnClickListener(leftButtonAction);
        leftButton.setOnClickListener(leftButtonAction);
    }

    /**
     * Mirror of configMenuOnlyRightMenu's left counterpart: hides the left side, labels the right
     * icon, and wires rightAction to both the icon and the container.
     */
    public void configMenuOnlyRightMenu(String title, String rightButtonTitle,
                                    View.OnClickListener rightAction){
        titleView.setText(title);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.GONE);
        leftImageView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setText(rightButtonTitle);

        rightImageView.setOnClickListener(rightAction);
        rightButton.setOnClickListener(rightAction);
    }

    /**
     * Shows both sides and gives each icon and container its own side's label and listener; null
     * arguments are passed straight to the views without checks.
     */
    public void configWithLeftAndRightMenu(String title, String leftButtonTitle,
                                           View.OnClickListener leftButtonAction,
                                           String rightButtonTitle,
                                           View.OnClickListener rightButtonAction){
        titleView.setText(title);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        leftImageView.setVisibility(View.VISIBLE);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setText(rightButtonTitle);
        leftImageView.setText(leftButtonTitle);
        leftImageView.setOnClickListener(leftButtonAction);
        rightImageView.setOnClickListener(rightButtonAction);
        rightButton.setOnClickListener(rightButtonAction);
        leftButton.setOnClickListener(leftButtonAction);
    }

    /**
     * For example, leftButtonTitle "Back" with leftButtonBgID null hides the left icon, sets the
     * label to "Back", attaches the listener and shows the container; a null rightButtonTitle
     * skips the right side completely, even when rightButtonBgID is set.
     */
    public void configNavBarWithTitleAndButtons(String title, String leftButtonTitle,
                                                Integer leftButtonBgID,
                                                View.OnClickListener leftButtonAction,
                                                String rightButtonTitle,
                                                Integer rightButtonBgID,
                                                View.OnClickListener rightButtonAction) {
        titleView.setText(title);
        if (leftButtonTitle != null) {
            if (leftButtonBgID != null) {
                leftImageView.setVisibility(View.VISIBLE);
                leftImageView.setBackgroundResource(leftButtonBgID);
            } else {
                leftImageView.setVisibility(View.GONE);
            }
            backTextView.setText(leftButtonTitle);
            leftButton.setOnClickListener(leftButtonAction);
            leftButton.setVisibility(View.VISIBLE);
        }
        if (rightButtonTitle != null) {
            if (rightButtonBgID != null) {
                rightImageView.setVisibility(View.VISIBLE);
                rightImageView.setBackgroundResource(rightButtonBgID);
            } else {
                rightImageView.setVisibility(View.GONE);
            }
            forwardTextView.setText(rightButtonTitle);
            rightButton.setOnClickListener(rightButtonAction);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only the title text, leaving both button sides as they are.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }
}
