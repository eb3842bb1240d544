/*
 * On click, opens a fixed privacy policy web page through an ACTION_VIEW intent started from the
 * stored context.
 */
package ad.video.progress;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class PrivacyClickListener implements View.OnClickListener {
    public final Context context;

    public PrivacyClickListener(EndCardView endCardView, Context context) {
        this.context = context;
    }

    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.sdk-vendor.example/en/privacy.html"));
        context.startActivity(intent);
    }
}
