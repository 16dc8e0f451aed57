/*
 * Drives one whole app start in a single test. A class-level setup makes sure a server address is
 * set before any activity exists. The test then launches the launcher activity and polls the main
 * looper until the list has rows. It prints the action bar title and the link rows, then renders
 * the decor view to a PNG.
 */
package com.solrimex.iama;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrimex.requests.UriTools;
import com.solrimex.requests.models.Link;
import com.solrimex.requests.models.LinkWrapper;
import com.solrimex.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric: the application, then the launcher activity
 * from the launcher intent. It prints what the screen shows and draws it to target/screen.png.
 * The app talks to the server that solrimex.server names, or to the stand-in server started here.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @BeforeClass
    public static void server() throws Exception {
        // A StubServer seeded from stubs/server/seed.json is started only when no address was
        // given. Its URL is then published as the property, so an address passed with -D is left
        // as it is.
        if (System.getProperty(UriTools.SERVER_PROPERTY) == null) {
            StubServer server = new StubServer(Paths.get("stubs/server/seed.json"));
            server.start(0);
            System.setProperty(UriTools.SERVER_PROPERTY, server.url());
        }
    }

    @Test
    public void start() throws Exception {
        // The intent comes from the package manager, so the activity started is whichever one the
        // manifest marks as the launcher, not a class named here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // buildActivity needs a Class, so the component's class name is loaded by reflection and
        // narrowed to Activity. asSubclass throws ClassCastException if the component is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the views exist before
        // the list is looked up.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ListView list = activity.findViewById(android.R.id.list);
        // The wait is bounded at 20000 ms, that is 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        // A count of 0 or 1 counts as not loaded yet, so the loop waits for a second row. On
        // timeout the test does not fail: it goes on and prints whatever is there.
        while ((list.getAdapter() == null || list.getAdapter().getCount() <= 1) && System.currentTimeMillis() < end) {
            // Idling runs the tasks posted to the main looper so far, such as results handed back
            // from network threads. The 50 ms sleep gives those threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs anything posted during the final sleep before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        // This throws if the launcher activity sets no custom action bar view with an
        // android.R.id.title inside it.
        TextView title = activity.getActionBar().getCustomView().findViewById(android.R.id.title);
        System.out.println("== " + title.getText() + " (server " + System.getProperty(UriTools.SERVER_PROPERTY) + ")");
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            // Rows that are not LinkWrapper, or that wrap no data, are skipped.
            if (row instanceof LinkWrapper && ((LinkWrapper) row).getData() != null) {
                LinkWrapper wrapper = (LinkWrapper) row;
                Link link = wrapper.getData();
                // Kind t3 prints with no tag, and any other kind is shown in brackets. For
                // example, a wrapper of kind t5 prints as "[t5] " followed by the title.
                String kind = "t3".equals(wrapper.getKind()) ? "" : "[" + wrapper.getKind() + "] ";
                // %5s right-aligns the score in five characters, so a score of 42 prints as "
                // 42".
                System.out.printf("%5s  %s%s  (%s)%n", link.getScore(), kind, link.getTitle(), link.getAuthor());
            }
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Under GraphicsMode NATIVE, drawing into
        // it produces real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory. try-with-resources closes the file after
        // compress has written it.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}
