/*
 * Boots MainActivity under Robolectric with the Bluetooth adapter switched on, lets delayed
 * startup work run on the main looper, then prints the visible view tree and every shown toast to
 * standard output. launch drives the run, and print walks down from the decor view, writing one
 * line per view and adding two spaces of indent per level. Toast contents are read through the
 * notify_view binding, so each shown toast is assumed to use that layout.
 */
package com.melnovel.yaseejava;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.melnovel.yaseejava.databinding.NotifyViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the demo app under Robolectric and prints what its main screen shows. Not a test (no
 * *Test name, so the default run skips it): run it with `mvn -q test -Dtest=AppLaunch`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    @Test
    public void launch() {
        // a phone with Bluetooth switched on
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.bluetooth.BluetoothManager.class).getAdapter()).setEnabled(true);
        // setup() takes the activity through create, start and resume, so the layout exists before
        // anything is printed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the library reports the Bluetooth adapter's state 2 s after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("== " + activity.getClass().getSimpleName());
        // The decor view is the window's root, so the dump also takes in the toolbar around the
        // activity's own layout.
        print(activity.getWindow().getDecorView(), "");
        // Robolectric records toasts without drawing them; each one is rebound to notify_view to
        // read its title and info text.
        for (android.widget.Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
            NotifyViewBinding notice = NotifyViewBinding.bind(toast.getView());
            System.out.println("notification: " + notice.textView.getText() + " " + notice.incInfo.getText());
        }
    }

    /**
     * Prints one view and then its children, in child order; a view that is not VISIBLE is skipped
     * together with its whole subtree. A Toolbar prints its title, subtitle and menu titles in
     * brackets and returns without visiting its children. A TextView prints its text, or its hint
     * when the text is empty. Other views print their content description, or else their tag. A
     * view with none of these prints nothing, but its children are still visited.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id get an empty suffix; the others get "#" and their resource entry
        // name, e.g. "#link_btn".
        String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
        String what = view.getClass().getSimpleName() + id;
        if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;
            Menu menu = toolbar.getMenu();
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) items.append(" [").append(menu.getItem(i).getTitle()).append("]");
            System.out.println(indent + what + " \"" + toolbar.getTitle() + "\" " + toolbar.getSubtitle() + ", menu:" + items);
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Newlines become " | " so that a multi-line text stays on one output line.
            String shown = text.getText().length() > 0 ? "\"" + text.getText() + "\"" : "hint \"" + text.getHint() + "\"";
            System.out.println(indent + what + " " + shown.replace("\n", " | "));
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + what + " (" + view.getContentDescription() + ")");
        } else if (view.getTag() != null) {
            System.out.println(indent + what + " tag=" + view.getTag());
        }
        // This recursion is reached for every visible non-Toolbar view, including those that
        // printed nothing.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
