package app.ui;

import android.content.Intent;
import android.view.View;

import com.garletra.khb.TaskGrowthActivity;
import com.garletra.khb.TaskListActivity;

import app.api.CallTask;
import app.dispatch.ThreeArgTask;

// Click actions on a task card: open its growth screen, or start a background action.
public final class TaskCardClickListener implements View.OnClickListener {
	public final TaskListActivity activity;
	public final CallTask task;
	public final int mode;

	public TaskCardClickListener(TaskListActivity activity, CallTask task, int mode) {
		this.activity = activity;
		this.task = task;
		this.mode = mode;
	}

	@Override
	public final void onClick(View view) {
		TaskListActivity self = activity;
		CallTask task = this.task;
		// Any non-zero mode enters the task. It disables the tapped view before the thread starts,
		// so the same view can't start it twice.
		if (mode != 0) {
			view.setEnabled(false);
			new Thread(new ThreeArgTask(self, task, view, 12)).start();
		} else {
			// The growth screen gets the task's id and name.
			self.startActivity(new Intent(self, TaskGrowthActivity.class).putExtra("task_id", task.id).putExtra("task_name", task.name));
		}
	}
}
