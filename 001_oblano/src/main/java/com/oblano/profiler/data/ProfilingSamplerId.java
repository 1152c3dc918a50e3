/*
 * Pairs a life-cycle key with a sampler name. Two shared instances use the ISamplerLifeCycleType
 * constants for ad hoc and not-applicable samplers.
 */
package com.oblano.profiler.data;

public class ProfilingSamplerId
{
	public static final ProfilingSamplerId ADHOC_LEGACY =
		new ProfilingSamplerId(
			ISamplerLifeCycleType.ADHOC_LEGACY,
			"ADHOC");

	public static final ProfilingSamplerId NOT_APPLIABLE =
		new ProfilingSamplerId(
			ISamplerLifeCycleType.NOT_APPLIABLE,
			"N/A");

	/**
	 * The counter name becomes the sampler name. Since equals is not overridden, two ids built
	 * from the same strings are equal only if they are the same instance.
	 */
	public ProfilingSamplerId(String i_samplerLifeCycleKey, String i_counterName)
	{
		m_lifeCycleKey = i_samplerLifeCycleKey;
		m_samplerName = i_counterName;
	}

	public String getLifeCycleKey()
	{
		return m_lifeCycleKey;
	}

	public String getName()
	{
		return m_samplerName;
	}

	private final String m_samplerName;
	private final String m_lifeCycleKey;
}
