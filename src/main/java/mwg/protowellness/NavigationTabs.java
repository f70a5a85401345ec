package mwg.protowellness;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The row of four page tabs at the foot of the map and web screens.
 */
public class NavigationTabs extends RadioGroup {
    public NavigationTabs(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor, passing the XML attributes.
     */
    public NavigationTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
