package behavior;

import android.view.View;

/** An accessibility action on a view: dismiss it. */
public interface ViewAction {
    boolean dismissView(View view);
}
