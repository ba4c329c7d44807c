// Stand-in for net.cachapa expandablelayout's ExpandableLayout (not served by the registry): only
// the members this app calls. It has no animation: it is hidden (GONE) while collapsed and
// visible while expanded, and starts collapsed.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    /** The states passed to the listener. Without animation only these two occur. */
    public interface State {
        int COLLAPSED = 0;
        int EXPANDED = 3;
    }

    /** Told each time the layout opens or closes. */
    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    private boolean expanded;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** Opens a closed layout or closes an open one, at once. */
    public void toggle() {
        expanded = !expanded;
        setVisibility(expanded ? VISIBLE : GONE);
        if (listener != null) {
            listener.onExpansionUpdate(expanded ? 1f : 0f, expanded ? State.EXPANDED : State.COLLAPSED);
        }
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }
}
