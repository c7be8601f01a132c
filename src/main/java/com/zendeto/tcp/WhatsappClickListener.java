/*
 * Callback for a view clicked at a list position, flagging long clicks.
 */
package com.zendeto.tcp;

import android.view.View;

public interface WhatsappClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
