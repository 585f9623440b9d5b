/*
 * One page of a pager: its title and the fragment class created with the given arguments.
 */
package misnew.collectingsilver.Utils.navigation;

import android.os.Bundle;

public class PageInfo {
    public final String title;
    public final Class<?> clx;
    public final Bundle args;

    public PageInfo(String title, Class<?> clx, Bundle args) {
        this.title = title;
        this.clx = clx;
        this.args = args;
    }
}
