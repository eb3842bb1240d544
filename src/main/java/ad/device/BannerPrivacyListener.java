/*
 * Click handler that opens the ad network's privacy page in whatever app handles a view intent. It
 * starts that app from the context given at construction.
 */
package ad.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class BannerPrivacyListener implements View.OnClickListener {
    public final Context context;

    public BannerPrivacyListener(AdView banner, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.adnetwork.example/en/privacy.html"));
        context.startActivity(intent);
    }
}
