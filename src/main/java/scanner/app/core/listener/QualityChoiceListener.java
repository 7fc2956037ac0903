/*
 * Handles a choice in the image-quality dialog. The chosen index is stored through ImageStats and
 * mapped to the minimum and maximum image sizes held on BaseApplication.
 */
package scanner.app.core.listener;

import android.content.Context;
import android.content.DialogInterface;

import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.fragment.MainFragment;

import common.image.base.core.stats.ImageStats;

/** Stores the image quality picked in the drawer's dialog and applies its image size limits. */
public class QualityChoiceListener implements DialogInterface.OnClickListener {
    /**
     * Indexed by the dialog choice, which must be 0, 1 or 2. For example, choice 1 gives min 400
     * and max 600.
     */
    private static final int[] MIN_SIZES = {500, 400, 200};
    private static final int[] MAX_SIZES = {700, 600, 400};

    public final Context context;

    public QualityChoiceListener(MainFragment fragment, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ImageStats.setImageQuality(context, which);
        BaseApplication.minImageSize = MIN_SIZES[which];
        BaseApplication.maxImageSize = MAX_SIZES[which];
        dialog.dismiss();
    }
}
