/*
 * Closes the task growth screen in mode 0. Any other mode flips the level-path expansion flag and
 * re-renders from the cached growth state.
 */
package app.ui;

import android.view.View;

import com.garletra.khb.TaskGrowthActivity;

import app.api.AgentPerformance;

// Click actions on the task growth screen: close, or toggle the level path.
public final class TaskGrowthClickListener implements View.OnClickListener {
	public final TaskGrowthActivity activity;
	public final int mode;

	public TaskGrowthClickListener(TaskGrowthActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0:
				activity.finish();
				break;
			default:
				activity.levelPathExpanded = !activity.levelPathExpanded;
				AgentPerformance growth = activity.growthState;
				// If no growth state is loaded yet, only the flag changes.
				if (growth != null) activity.renderGrowth(growth);
				break;
		}
	}
}
