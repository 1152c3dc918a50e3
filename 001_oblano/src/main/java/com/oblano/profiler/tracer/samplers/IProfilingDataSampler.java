package com.oblano.profiler.tracer.samplers;

import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.data.ProfilingSamplerId;
import com.oblano.profiler.tracer.repository.IProfilingDataRepository;
import com.oblano.profiler.util.XmlPrinter;

/**
 * Defines a sampler with a {@link ProfilingSamplerId}
 * and a method to tell it when to save ripe data to the
 * data repository. 
 * 
 */
public interface IProfilingDataSampler {
	
	/**
	 * @return The {@link ProfilingSamplerId} for this implementation. 
	 */
	public ProfilingSamplerId getProfilingSamplerId();
	
	/**
	 * Set the data sampler's repository.
	 */
	public void setRepository(final IProfilingDataRepository uploadRepository);
	
    /**
     * Accumulate the given {@link IInvocationNode} tree into this sampler.
     * @param i_JavaThreadNode represents "execution" of any given Java Thread
     * that includes the invocation tree for services in the Java Thread's call flow.
     * The state captured in {@link IInvocationNode} includes the number of invocations,
     * time performance and Exception counts.
     */
	public void accumCounterTree(IInvocationNode i_JavaThreadNode);

	/**
	 * Save the {@link IProfilingDataSample} objects that are
	 * ripe to the data repository. Data is ripe whenever the 
	 * sampler's internal holding period expires or the sampler 
	 * has been closed out.
	 */
	public void saveRipeDataToRepository();

	/**
	 * Print the state of the sampler. Ideally this output is in XML.
	 * @param i_printer
	 */
	public abstract void saveState(final XmlPrinter i_printer);

	/**
	 * Print the sampler's parameters. Ideally this output
	 * is in XML.
	 * @param i_printer
	 */
	public abstract void saveParametrization(final XmlPrinter i_printer);
}
