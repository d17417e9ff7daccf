package mobi.qualeren.oemwallpapers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The drawer's quick blur: lets the user pick an image and hands it to QuickBlurActivity. It has no
 * UI of its own and closes once the picker returns.
 */
public class BlurWallpaperActivity extends Activity {
    private static final int REQUEST_PICK_IMAGE = 100;
    private static final int REQUEST_BLUR = 101;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BlurWallpaperActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        // After a restart the picker is already open.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Without a content picker the gallery's pick action is used.
            if (intent.resolveActivity(getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
            }
            try {
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } catch (ActivityNotFoundException e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The first int is QuickBlurActivity's "extra_type" (no mock-up here), the second the
            // request code it is started with.
            QuickBlurActivity.start(this, data.getData().toString(), 0, REQUEST_BLUR);
        }
        finish();
    }
}
