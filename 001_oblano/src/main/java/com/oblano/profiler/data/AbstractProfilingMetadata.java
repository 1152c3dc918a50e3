/*
 * Describes one profiling sample: sampler id, server name, optional display name, begin and end
 * times, and a thread cap. Every constructor chains to the four-argument one, which normalises the
 * server name through fixedServerName. getId builds a key from the display name and the begin
 * time.
 */
package com.oblano.profiler.data;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractProfilingMetadata
	implements
		IProfilingMetadata
{
	protected AbstractProfilingMetadata(
		ProfilingSamplerId i_profilingSamplerKey, Date i_samplingBeginTime)
	{
		// The server is unknown and the end time stays null.
		this(i_profilingSamplerKey, UNKNOWN_SERVER, i_samplingBeginTime);
	}

	protected AbstractProfilingMetadata(
		IProfilingMetadata i_srcMetadata)
	{
		// Copies the source, keeping its end time. The next constructor copies it but takes a new
		// end time instead.
		this(i_srcMetadata, i_srcMetadata.getSamplingEndTime());
	}

	protected AbstractProfilingMetadata(
		IProfilingMetadata i_srcMetadata,
		Date i_samplingEndTime)
	{
		this(
			i_srcMetadata.getSamplerId(),
			i_srcMetadata.getServerName(),
			i_srcMetadata.getSamplingBeginTime(),
			i_samplingEndTime);
	}

	public ProfilingSamplerId getSamplerId()
	{
		return m_samplerId;
	}

	/**
	 * Trims the name and falls back to UNKNOWN_SERVER for null or blank input. For example, "
	 * host1 " becomes "host1", and "   " becomes "UNKNOWN".
	 */
	public static final String fixedServerName(final String i_serverName)
	{
		if(i_serverName != null)
		{
			String res = i_serverName.trim();

			if(res.length() > 0)
			{
				return res;
			}
		}

		return UNKNOWN_SERVER;
	}

	@Override
	public String getId()
	{
		return getId(K_ID_SEP_DEFAULT);
	}

	public String getName()
	{
		// Without a display name, the normalised server name is used.
		if (name == null) {
			return this.getServerName();
		}
		else
		{
			return name;
		}
	}

	public Date getSamplingBeginTime()
	{
		return m_samplingBeginTime;
	}

	public long getSamplingBeginTimeMillis()
	{
		// Returns -1 when no begin time is set. The end-time getter behaves the same way.
		return (m_samplingBeginTime == null) ? -1 : m_samplingBeginTime.getTime();
	}

	public Date getSamplingEndTime()
	{
		return m_samplingEndTime;
	}

	public long getSamplingEndTimeMillis()
	{
		return (m_samplingEndTime == null) ? -1 : m_samplingEndTime.getTime();
	}

	public String getServerName()
	{
		return m_serverName;
	}

	protected AbstractProfilingMetadata(
		final ProfilingSamplerId profilingSamplerId,
		final String serverName,
		final Date samplingBeginTime)
	{
		this(profilingSamplerId, serverName, samplingBeginTime, null);
	}

	protected AbstractProfilingMetadata(
		final ProfilingSamplerId profilingSamplerId,
		final String name,
		final String serverName,
		final Date samplingBeginTime,
		final Date samplingEndTime)
	{
		// The name is normalised again by the target constructor. Trimming twice gives the same
		// result.
		this(profilingSamplerId, fixedServerName(serverName), samplingBeginTime, samplingEndTime);
		this.name = name;
	}

	protected AbstractProfilingMetadata(
			final ProfilingSamplerId profilingSamplerId,
			final String name,
			final String serverName,
			final Date samplingBeginTime,
			final Date samplingEndTime,
			final int threadMaxCount)
	{
		this(profilingSamplerId, name, fixedServerName(serverName), samplingBeginTime, samplingEndTime);
		this.threadMaxCount = threadMaxCount;
	}


	protected AbstractProfilingMetadata(
			final ProfilingSamplerId profilingSamplerId,
			final String serverName,
			final Date samplingBeginTime,
			final Date samplingEndTime)
	{
		m_samplerId = profilingSamplerId;
		m_serverName = fixedServerName(serverName);
		m_samplingBeginTime = samplingBeginTime;
		m_samplingEndTime = samplingEndTime;
	}

	/**
	 * A new SimpleDateFormat is built on each call because that class keeps mutable state. For
	 * name "srv", the default separator gives "srv-" followed by the 14-digit begin time.
	 */
	protected String getId(String separator)
	{
		SimpleDateFormat fmt = new SimpleDateFormat(K_ID_TIMEMASK);

		return new StringBuffer()
			.append(this.getName())
			.append(separator)
			.append(fmt.format(getSamplingBeginTime()))
			.toString();
	}

	//Only allow the assignment of a sampling end time
	protected void assignSamplingEndTime(Date i_samplingEndTime)
	{
		// Only the end time can change after construction. The begin time, server name and sampler
		// id are final.
		m_samplingEndTime = i_samplingEndTime;
	}

	private static final String K_ID_SEP_DEFAULT = "-";

	private static final String K_ID_TIMEMASK = "yyyyMMddHHmmss";

	private final java.util.Date m_samplingBeginTime;
	private java.util.Date m_samplingEndTime;
	private final String m_serverName;

	private final ProfilingSamplerId m_samplerId;

	private String name = null;

	protected void setName(String newValue) {
		this.name = newValue;
	}

	/**
	 * Stays 0 unless the six-argument constructor is used.
	 */
	private int threadMaxCount = 0;

	public int getThreadMaxCount()
	{
		return threadMaxCount;
	}
}
