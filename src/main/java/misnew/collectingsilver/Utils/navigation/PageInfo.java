/*
 * One page of a pager: its title and the fragment class created with the given arguments.
 */
package misnew.collectingsilver.Utils.navigation;

import android.os.Bundle;

public class PageInfo {
    public final String title;
    public final Class<?> fragmentClass;
    public final Bundle args;

    public PageInfo(String title, Class<?> fragmentClass, Bundle args) {
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }
}
