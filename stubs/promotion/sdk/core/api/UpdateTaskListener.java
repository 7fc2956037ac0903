package promotion.sdk.core.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.alvizo.cropdemo.R;

import net.fenvaro.android.xmlparser.update.UpdateAsyncTask;
import net.fenvaro.android.xmlparser.update.UpdateResult;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the promotion SDK's update prompt: when the update list names a newer version of this app than the
 * installed one, it asks the user whether to get it from the list's link. The update task holds its listener weakly,
 * so the SDK keeps the listener of the running check until that check answers.
 */
public class UpdateTaskListener implements UpdateAsyncTask.UpdateListener {
    private static UpdateTaskListener running;
    private final WeakReference<Activity> activityRef;

    public UpdateTaskListener(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
        running = this;
    }

    @Override
    public void onUpdateResult(final UpdateResult updateResult) {
        running = null;
        final Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || updateResult == UpdateResult.ERROR_RESULT
                || updateResult.versionCode == null || TextUtils.isEmpty(updateResult.url)) {
            return;
        }
        try {
            if (updateResult.versionCode <= activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(updateResult.message)
                .setPositiveButton(R.string.update_now, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(updateResult.url))))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
