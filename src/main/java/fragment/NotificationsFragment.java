/*
 * Placeholder page that inflates the shared test layout and labels it "Page3".
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mwg.protowellness.R;

public class NotificationsFragment extends Fragment{
    private View v;

    /**
     * The "index" argument is stored, but no code in this class reads it.
     */
    public static NotificationsFragment newInstance(int index){
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle  savedInstanceState){
        v = inflater.inflate(R.layout.fragment_slidemenu_test, container, false);
        ((TextView) v.findViewById(R.id.text_view)).setText("Page" + getShownIndex());
        return v;
    }

    public int getShownIndex() {
        // Fixed at 3 rather than read from the arguments, so the label reads "Page3".
        return 3;
    }
}
