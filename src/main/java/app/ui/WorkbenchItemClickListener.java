/*
 * Routes workbench list item clicks by role. Role 0 passes the clicked position to
 * selectSmsTemplate, and any other role passes it to selectCallScript. One listener class
 * therefore serves both the SMS template list and the call script list.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.garletra.khb.WorkbenchActivity;

public final class WorkbenchItemClickListener implements AdapterView.OnItemClickListener {
    public final int role;
    public final WorkbenchActivity owner;

    public WorkbenchItemClickListener(WorkbenchActivity owner, int role) {
        this.role = role;
        this.owner = owner;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.role) {
            case 0 -> this.owner.selectSmsTemplate(position);
            default -> this.owner.selectCallScript(position);
        }
    }
}
