/*
 * Shows the menu layout and passes a tap on its rate entry to RateUtils.rate, with this screen as
 * the context.
 */
package melrenex.ds.ekd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import melrenex.ds.data.AppKeeper;
import melrenex.ds.data.RateUtils;

/**
 * The menu screen. Its entry offers the rating dialog.
 */
public class MenuPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_page);
        // The managers are made ready before the rate entry can be tapped.
        AppKeeper.checkManager(this);
        findViewById(R.id.menu_rate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RateUtils.rate(MenuPage.this);
            }
        });
    }
}
