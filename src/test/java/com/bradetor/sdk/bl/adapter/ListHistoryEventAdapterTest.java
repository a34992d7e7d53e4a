/*
 * Checks the rows ListHistoryEventAdapter builds. EventHistoryType holds a colour and a label
 * joined by "||". Each row shows that label in that colour, a 1-based position, the gift name and
 * the date. The ListView is measured and laid out by hand so that it creates its row views.
 */
package com.bradetor.sdk.bl.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetor.sdk.R;
import com.bradetor.sdk.bl.objects.HistoryEventObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListHistoryEventAdapterTest {
    /**
     * Fills only the three fields the row displays.
     */
    private static HistoryEventObject event(String type, String gift, String date) {
        HistoryEventObject e = new HistoryEventObject();
        e.EventHistoryType = type;
        e.GiftName = gift;
        e.DateCreated = date;
        return e;
    }

    /**
     * Assumes the view with this id is a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsAreNumberedFromOneWithTheirTypeLabelInItsColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<HistoryEventObject> events = new ArrayList<>();
        events.add(event("#FF0000||Share", "100 gold", "2017-05-01 10:00"));
        events.add(event("#00AA00||Invite", "Sword", "2017-05-02 11:30"));
        ListView list = new ListView(activity);
        activity.setContentView(list);
        list.setAdapter(new ListHistoryEventAdapter(activity, events));
        // A ListView creates no children until it is measured and laid out. Without these calls
        // getChildCount would be 0. The 480 x 800 area is large enough for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        String[][] expected = {{"1", "Share", "100 gold", "2017-05-01 10:00"}, {"2", "Invite", "Sword", "2017-05-02 11:30"}};
        // "#FF0000" parses to the same int as Color.RED, and the second row's colour is parsed
        // from its prefix.
        int[] colours = {Color.RED, Color.parseColor("#00AA00")};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            // txtStt is the row position plus one, so the rows read "1" and "2".
            assertEquals(expected[i][0], text(row, R.id.txtStt));
            assertEquals(expected[i][1], text(row, R.id.txtType));
            assertEquals(expected[i][2], text(row, R.id.txtName));
            assertEquals(expected[i][3], text(row, R.id.txtTime));
            assertEquals(colours[i], ((TextView) row.findViewById(R.id.txtType)).getCurrentTextColor());
        }
    }
}
