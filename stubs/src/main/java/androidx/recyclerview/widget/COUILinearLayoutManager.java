/*
 * Stand-in for the vendor UI library's COUILinearLayoutManager: androidx's LinearLayoutManager.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class COUILinearLayoutManager extends LinearLayoutManager {

    public COUILinearLayoutManager(Context context) {
        super(context);
    }
}
