package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.garletra.khb.WorkbenchActivity;

public final class WorkbenchItemClickListener implements AdapterView.OnItemClickListener {
    public final int role;
    public final WorkbenchActivity owner;

    public WorkbenchItemClickListener(WorkbenchActivity o, int r) {
        this.role = r;
        this.owner = o;
    }

    /**
     * Only the clicked position is passed on. Role 0 picks an SMS and any other role picks a view
     * mode.
     */
    public void onItemClick(AdapterView major, View minor, int mid, long id) {
        switch (this.role) {
            case 0 -> this.owner.selectSmsTemplate(mid);
            default -> this.owner.selectCallScript(mid);
        }
    }
}
