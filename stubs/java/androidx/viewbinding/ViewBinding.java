// Stand-in for androidx.databinding:viewbinding (ViewBinding), which PermissionX's dialog bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
