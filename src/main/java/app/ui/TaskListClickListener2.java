package app.ui;

import android.content.Intent;
import android.view.View;

import com.garletra.khb.TaskGrowthActivity;
import com.garletra.khb.TaskListActivity;

import app.api.CallTask;
import app.dispatch.ThreeArgTask;

// Click actions on a task list row: open its growth screen, or start a background action.
public final class TaskListClickListener2 implements View.OnClickListener {
	public final TaskListActivity activity;
	public final CallTask task;
	public final int mode;

	public TaskListClickListener2(TaskListActivity activity, CallTask task, int mode) {
		this.activity = activity;
		this.task = task;
		this.mode = mode;
	}

	@Override
	public final void onClick(View v1) {
		TaskListActivity self = activity;
		CallTask task = this.task;
		// Any non-zero mode disables the tapped view before the thread starts, so the same view
		// can't start it twice.
		if (mode != 0) {
			v1.setEnabled(false);
			new Thread(new ThreeArgTask(self, task, v1, 12)).start();
		} else {
			// The growth screen gets the task's id and name.
			self.startActivity(new Intent(self, TaskGrowthActivity.class).putExtra("task_id", task.id).putExtra("task_name", task.name));
		}
	}
}
