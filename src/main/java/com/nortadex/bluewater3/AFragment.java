/*
 * Base for app screens, tagged by simple class name, each naming a status-bar colour.
 */
package com.nortadex.bluewater3;

import androidx.fragment.app.Fragment;

public abstract class AFragment extends Fragment {
    public String getTagName() {
        return this.getClass().getSimpleName();
    }

    public abstract int getStatusBarColorId();
}
