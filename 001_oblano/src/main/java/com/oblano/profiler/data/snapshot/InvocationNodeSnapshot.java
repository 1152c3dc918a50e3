/*
 * Deep-copies an invocation tree into snapshot nodes. takeSnapshot starts the copy at a root, and
 * the private constructor copies one node's counters, then recurses into each source child,
 * passing itself as that child's parent. Counters are read once, so later changes in the source
 * never reach the copy.
 */
package com.oblano.profiler.data.snapshot;

import com.oblano.profiler.data.AbstractInvocationNode;
import com.oblano.profiler.data.IInvocationNode;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A copy of an invocation tree, which no longer changes with its source.
 */
public class InvocationNodeSnapshot extends AbstractInvocationNode
{
    private final IInvocationNode[] m_childNodes;

    /**
     * Only takeSnapshot and this recursion build nodes, so every node below a copied root is an
     * InvocationNodeSnapshot too.
     */
    private InvocationNodeSnapshot(IInvocationNode i_parent, IInvocationNode i_source)
    {
        super(i_parent, i_source.getCallingServiceName(), i_source.getServiceName());
        m_invocationCount = i_source.getInvocationCount();
        m_exceptionCount = i_source.getExceptionCount();
        m_totalConsumedCpuTimeNanos = i_source.getTotalConsumedCpuTimeNanos();
        m_minConsumedCpuTimeNanos = i_source.getMinConsumedCpuTimeNanos();
        m_maxConsumedCpuTimeNanos = i_source.getMaxConsumedCpuTimeNanos();
        m_totalElapsedTimeMillis = i_source.getTotalElapsedTimeMillis();
        m_minElapsedTimeMillis = i_source.getMinElapsedTimeMillis();
        m_maxElapsedTimeMillis = i_source.getMaxElapsedTimeMillis();
        IInvocationNode[] xSourceChildren = i_source.getChildNodes();
        // A source whose child array is null yields an empty array, so getChildNodes and
        // childIterator never meet null here.
        m_childNodes = new IInvocationNode[(xSourceChildren == null) ? 0 : xSourceChildren.length];
        for (int xIdx = 0; xIdx < m_childNodes.length; xIdx++) {
            m_childNodes[xIdx] = new InvocationNodeSnapshot(this, xSourceChildren[xIdx]);
            // Each copied child is also put by its service name into the inherited
            // m_childrenByName, so lookups by name reach the copies rather than the source nodes.
            m_childrenByName.put(m_childNodes[xIdx].getServiceName(), m_childNodes[xIdx]);
        }
    }

    /**
     * @return a copy of the tree, the node itself if it is a snapshot already, or null for null
     */
    public static InvocationNodeSnapshot takeSnapshot(IInvocationNode i_source)
    {
        if (i_source == null || i_source instanceof InvocationNodeSnapshot) {
            return (InvocationNodeSnapshot) i_source;
        }
        return new InvocationNodeSnapshot(null, i_source);
    }

    public IInvocationNode[] getChildNodes()
    {
        return m_childNodes;
    }

    public Iterator childIterator()
    {
        return Arrays.asList(m_childNodes).iterator();
    }
}
