/*
 * Inflates the security message layout, looks up its go-back text view, gives it a click listener
 * with an empty body, and returns the inflated view as the fragment's content.
 */
package neat.smart.assistance.phone;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SecurityMsgFragment extends Fragment  {

    private static int SECURITY_FRAGMENT_INDEX = 0;

    private View m_view = null;
    private TextView gobackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        m_view = inflater.inflate(R.layout.security_msg_fragment_layout,container,false);

        gobackBtn = (TextView)m_view.findViewById(R.id.go_back_to_security);
        gobackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return m_view;

    }


}
