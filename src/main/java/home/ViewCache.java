/*
 * Finds the four child views of one course list row by fixed ids on every getter call; only the
 * row's root view is stored, so each call searches the row again.
 */
package home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 课程列表一行的控件缓存: frame, cover, lock and download spinner, found by the ids 1 to 4 that
 * HomeCItemListAdapter gives them.
 */
public class ViewCache {
    private View baseView;

    public ViewCache(View baseView) {
        this.baseView = baseView;
    }

    public ImageView getDrawerImage() {
        // Null if the row has no child with id 1; the cast throws if that child is not an
        // ImageView.
        return (ImageView) baseView.findViewById(1);
    }

    public ImageView getCoverImage() {
        return (ImageView) baseView.findViewById(2);
    }

    public ImageView getLockImage() {
        return (ImageView) baseView.findViewById(3);
    }

    public ProgressBar getDownloadProgressBar() {
        return (ProgressBar) baseView.findViewById(4);
    }
}
