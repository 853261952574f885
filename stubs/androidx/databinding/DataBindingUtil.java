// Stand-in for the AndroidX data-binding runtime (androidx.databinding:databinding-runtime), which no package
// registry serves: only the members the app calls. The layout is inflated as usual and its root handed to
// DataBinderMapperImpl, which tools/GenBindings.java generates from the layouts.
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private DataBindingUtil() {
    }

    /** The binding of the inflated layout, or null if layoutId is not a data-binding (&lt;layout>) layout. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        boolean attach = attachToParent && parent != null;
        int before = attach ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attach) {
            // A root that adds other than one child gives null in this stub, whereas the library
            // binds every added view.
            if (parent.getChildCount() != before + 1) return null;      // a <merge> root: not supported
            view = parent.getChildAt(before);
        }
        return (T) DataBinderMapperImpl.bind(layoutId, view);
    }

    /** Activity.setContentView(layoutId), then the binding of the layout's root. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.getChildCount() != 1) return null;
        return (T) DataBinderMapperImpl.bind(layoutId, content.getChildAt(0));
    }

    /** The binding of a freshly inflated data-binding layout's root (found by the tag the build put on it), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        Object tag = root.getTag();
        int layoutId = DataBinderMapperImpl.getLayoutId(tag instanceof String ? (String) tag : null);
        // An untagged or unknown root gives null here, whereas the library throws
        // IllegalArgumentException.
        return layoutId == 0 ? null : (T) DataBinderMapperImpl.bind(layoutId, root);
    }
}
