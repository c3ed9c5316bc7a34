package air.com.bobi.kidstar.tools;

import static air.com.bobi.kidstar.TestState.waitFor;
import static org.junit.Assert.assertEquals;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.asynctask.LoginAsyncTaskTest;
import air.com.bobi.kidstar.db.DbManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

/** The records download task: a file it cannot fetch ends the task and leaves the device's records. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDataTest {

	@Test
	public void aFileThatCannotBeFetchedKeepsTheDevicesRecords() throws Exception {
		String pid = "13600000007", childId = "00000000";
		TestState.reset();
		AppServer.start();
		LoginAsyncTaskTest.uploadFor(pid, childId);
		// the task fetches the files from service.example, a host the hosts file does not name
		AtomicBoolean ended = new AtomicBoolean();
		DownloadData task = new DownloadData(RuntimeEnvironment.getApplication(), pid, DownloadData.DownloadAction.DOWNLOAD);
		task.setStopListener(() -> ended.set(true));
		task.execute("http://api.example/interface/");
		waitFor(ended::get);
		assertEquals("Baby", DbManager.getInstance().queryChildById(childId).childNickname);
	}
}
