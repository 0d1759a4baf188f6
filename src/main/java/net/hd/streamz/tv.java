/*
 * Shows its layout, starts Splash and finishes at once, so going back from Splash does not return
 * here.
 */
package net.hd.streamz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class tv extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tv);
        startActivity(new Intent(this, Splash.class));
        finish();
    }
}
