package testsvc;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.util.concurrent.CountDownLatch;

/** Services that call each other, throw, or wait, for the profiler to trace. */
public final class work
{
	/** Counted down when waiting has begun; waiting ends once RELEASE is counted down. */
	public static CountDownLatch INSIDE = new CountDownLatch(1);
	/**
	 * Both latches count down only once and can't be reset, so a second call of waiting in the
	 * same JVM returns at once.
	 */
	public static CountDownLatch RELEASE = new CountDownLatch(1);

	/** Calls inner twice, then failing, whose exception it lets through. */
	public static final void outer (IData pipeline) throws Exception
	{
		// All three calls share the one pipeline.
		Service.doInvoke("testsvc.work", "inner", pipeline);
		Service.doInvoke("testsvc.work", "inner", pipeline);
		// failing's exception ends outer here. The profiler test expects outer counted with one
		// exception.
		Service.doInvoke("testsvc.work", "failing", pipeline);
	}

	public static final void inner (IData pipeline)
	{
	}

	public static final void failing (IData pipeline) throws ServiceException
	{
		throw new ServiceException("failing fails");
	}

	public static final void waiting (IData pipeline) throws InterruptedException
	{
		INSIDE.countDown();
		// Blocks the calling thread until RELEASE is counted down. An interrupt ends the wait with
		// InterruptedException.
		RELEASE.await();
	}
}
