package com.oblano.profiler.tracer.repository;

import com.oblano.profiler.data.IProfilingDataSample;

/**
 * A data repository of {@link IProfilingDataSample} objects.
 */
public interface IProfilingDataRepository {

	/**
	 * Save the given {@link IProfilingDataSample} object.
	 * @param i_target, the sample to save.
	 */
	public abstract void saveDataSample(IProfilingDataSample i_target);

}
