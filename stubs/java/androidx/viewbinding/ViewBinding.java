// Stand-in for androidx.viewbinding:viewbinding (not on Maven Central): the interface the generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
