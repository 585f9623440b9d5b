/*
 * Divider between RecyclerView rows drawn with the given drawable, which must have an intrinsic
 * size; orientation 1 is vertical.
 */
package misnew.collectingsilver.Ui.divider;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        super(context, orientation);
        setDrawable(divider);
    }
}
