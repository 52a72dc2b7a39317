/*
 * Starts the stub server, launches MainActivity with the package's launch intent, waits for the
 * feed adapter to fill and prints the title, the use button text and each template's name and
 * likes to standard output. The server is stopped whatever happens.
 */
package com.obvevex.model.mini;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.danceman.e1124.t3vmstudio.R;
import com.obvevex.model.mini.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here: Robolectric is its host. Runs the stub server on the address the app's
 * setting names, starts MainActivity as the launcher does, lets the main looper run until the
 * feed has loaded and prints what the screen shows. Run by `mvn -B -q test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            RecyclerView feed = activity.findViewById(R.id.main_recycle);
            // The result is not checked: if no item arrives within 10 s, the run goes on and
            // prints no templates.
            TestSupport.waitFor(() -> feed.getAdapter().getItemCount() > 0);
            // Without a measure and layout the RecyclerView has no children; at 1080 x 4000 px it
            // makes one child per loaded template.
            feed.measure(0, 0);
            feed.layout(0, 0, 1080, 4000);
            System.out.println("Title: " + ((TextView) activity.findViewById(R.id.main_title)).getText());
            System.out.println("Use button: " + ((TextView) activity.findViewById(R.id.main_btn_use)).getText());
            for (int i = 0; i < feed.getChildCount(); i++) {
                TextView name = feed.getChildAt(i).findViewById(R.id.home_item_name);
                TextView likes = feed.getChildAt(i).findViewById(R.id.home_item_love);
                System.out.println("Template: " + name.getText() + " (" + likes.getText() + " likes)");
            }
        } finally {
            // In a finally block so the server stops even when the launch or a lookup throws.
            TestSupport.stopServer();
        }
    }
}
