// Stands in for me.nereo.multi_image_selector.MultiImageSelector (image picker library, not available here).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

public class MultiImageSelector {

    private int count = 9;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /**
     * Here multi() changes nothing and start() sends only the count extra, unlike the library,
     * whose multi() sets multi-select mode, which its start() then passes to the picker as an
     * extra.
     */
    public MultiImageSelector multi() {
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        activity.startActivityForResult(intent, requestCode);
    }
}
