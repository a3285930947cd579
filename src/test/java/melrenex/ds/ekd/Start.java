package melrenex.ds.ekd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app as a fresh install from its launcher and prints the
 * Search screen; with -Dword=..., submits each word (comma-separated) and prints the list's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws InterruptedException {
        App.freshInstall();
        Search search = App.start();
        System.out.println("Search screen: " + App.texts(search.thisView));
        String words = System.getProperty("word", "");
        for (String word : words.isEmpty() ? new String[0] : words.split(",")) {
            App.submit(search, word);
            Thread.sleep(500);
            App.idle();
            System.out.println("\n> " + word);
            for (String row : App.rows(search.getListView())) {
                System.out.println("  " + row);
            }
        }
    }
}
