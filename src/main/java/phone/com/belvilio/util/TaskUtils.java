package phone.com.belvilio.util;

import android.os.AsyncTask;

public class TaskUtils {

	/**
	 * Cancels a task that has not finished, interrupting its worker thread, so its onPostExecute
	 * never runs. A null task (none started yet) is ignored.
	 */
	@SuppressWarnings("rawtypes")
	public static void cancelTaskInterrupt(AsyncTask task) {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}
}
