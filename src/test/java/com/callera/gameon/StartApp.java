package com.callera.gameon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, with Robolectric as its host: starts the feed server from stubs/, launches
 * MainPageActivity through the manifest's launcher intent, waits for the first page of games,
 * prints what the home screen shows and writes it to target/home.png. Run by the README's start
 * command; `mvn test` leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainPageActivity home = MainPageActivityTest.launch(this).get();
        System.out.println("Title: " + home.getTitle());
        System.out.println("Tabs: " + MainPageActivityTest.tabTitles(home.findViewById(R.id.sliding_tabs)));
        ListView list = MainPageActivityTest.pager(home).mainPageFrag.getView().findViewById(android.R.id.list);
        for (int i = 0; i < Math.min(5, list.getCount() - list.getFooterViewsCount()); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<CharSequence> names = new ArrayList<>();
            for (int id : new int[] {R.id.game_image_title, R.id.game_image_title_second, R.id.game_image_title_third}) {
                if (row.findViewById(id) != null) {
                    names.add(((TextView) row.findViewById(id)).getText());
                }
            }
            System.out.println("Row " + (i + 1) + ": " + String.join(", ", names));
        }
        Thread.sleep(1000); // the thumbnails come from the feed server
        idle();
        View screen = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/home.png");
    }
}
