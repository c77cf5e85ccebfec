/*
 * Checks that AppListAdapter and AppStoreAdapter both bind the same parallel lists of links, icons
 * and titles into rows. It also checks that tapping a row's card opens that row's link with
 * ACTION_VIEW. Each adapter goes into a fresh RecyclerView set as the host's content, then the
 * second row is inspected and clicked.
 */
package aldevan.wwephotosuit.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import aldevan.wwephotosuit.R;

@RunWith(RobolectricTestRunner.class)
public class AppAdaptersTest {

    @Test
    public void bothAdaptersShowRowsAndOpenTappedLink() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> links = new ArrayList<>(Arrays.asList("market://details?id=a", "market://details?id=b"));
        // The icons are empty strings; only titles and links are asserted.
        ArrayList<String> icons = new ArrayList<>(Arrays.asList("", ""));
        ArrayList<String> titles = new ArrayList<>(Arrays.asList("First", "Second"));
        RecyclerView.Adapter[] adapters = {new AppListAdapter(host, links, icons, titles),
                new AppStoreAdapter(host, links, icons, titles)};
        for (RecyclerView.Adapter adapter : adapters) {
            RecyclerView list = new RecyclerView(host);
            list.setLayoutManager(new LinearLayoutManager(host));
            list.setAdapter(adapter);
            host.setContentView(list);
            // Idling lets the RecyclerView lay out and bind its rows, so getChildCount counts
            // them.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, list.getChildCount());
            // The second row is used to show that position 1 maps to titles.get(1) and
            // links.get(1), not just the first entry.
            View row = list.getChildAt(1);
            assertEquals("Second", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
            row.findViewById(R.id.card_view).performClick();
            // Reading the started activity consumes it, so the next adapter's check sees only its
            // own click.
            Intent opened = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse(links.get(1)), opened.getData());
        }
    }
}
