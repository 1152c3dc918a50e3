package com.oblano.profiler.data.snapshot;

import com.oblano.profiler.data.AbstractProfilingMetadata;
import com.oblano.profiler.data.ProfilingSamplerId;

import java.util.Date;

/**
 * Sampling metadata as it stands when a sample is taken or read.
 */
public class ProfilingMetadata extends AbstractProfilingMetadata
{
    /**
     * Private, so instances come only through createMetadata.
     */
    private ProfilingMetadata(
        ProfilingSamplerId i_samplerId,
        String i_name,
        String i_serverName,
        Date i_samplingBeginTime,
        Date i_samplingEndTime,
        int i_threadMaxCount)
    {
        super(i_samplerId, i_name, i_serverName, i_samplingBeginTime, i_samplingEndTime, i_threadMaxCount);
    }

    /**
     * @param i_name the sample's name, or null for the server name
     */
    public static ProfilingMetadata createMetadata(
        ProfilingSamplerId i_samplerId,
        String i_name,
        String i_serverName,
        Date i_samplingBeginTime,
        Date i_samplingEndTime,
        int i_threadMaxCount)
    {
        // The begin and end dates are handed on as given.
        return new ProfilingMetadata(i_samplerId, i_name, i_serverName, i_samplingBeginTime, i_samplingEndTime, i_threadMaxCount);
    }
}
