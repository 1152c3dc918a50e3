package com.oblano.profiler.data.snapshot;

import com.oblano.profiler.data.AbstractInvocationStackFrame;
import com.oblano.profiler.data.AbstractProfiledThreadState;
import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.data.IInvocationStackFrame;
import com.oblano.profiler.data.IProfiledThreadInfo;
import com.oblano.profiler.data.IProfiledThreadState;

/**
 * A copy of a profiled thread's state: its invocation tree and the frames of
 * its stack, which point into that copy.
 */
public class ProfiledThreadStateSnapshot extends AbstractProfiledThreadState
{
    private final IProfiledThreadInfo m_threadInfo;

    private ProfiledThreadStateSnapshot(IProfiledThreadState i_source, InvocationNodeSnapshot i_rootInvocation,
        IInvocationStackFrame[] i_frames, boolean i_javaStackTraceIncluded)
    {
        super(i_source.getThread(), i_rootInvocation, i_frames, i_source.getLastInvocationEvent());
        // Built only when stack traces are asked for; otherwise getThreadInfo returns null. Its
        // answers are read from the live thread when asked.
        m_threadInfo = i_javaStackTraceIncluded ? new ProfiledThreadInfo(i_source.getThread()) : null;
    }

    /**
     * Copies each state, while no invocation on its thread begins or ends.
     * @param i_javaStackTraceIncluded whether each copy carries the thread's info and java stack trace
     */
    public static IProfiledThreadState[] takeSnapshot(IProfiledThreadState[] i_states, boolean i_javaStackTraceIncluded)
    {
        IProfiledThreadState[] xResult = new IProfiledThreadState[i_states.length];
        for (int xIdx = 0; xIdx < xResult.length; xIdx++) {
            // Holding the state's lock keeps its tree and frames consistent with each other while
            // copied. States are locked one at a time, so copies of different threads can come
            // from different instants.
            synchronized (i_states[xIdx]) {
                xResult[xIdx] = takeSnapshot(i_states[xIdx], i_javaStackTraceIncluded);
            }
        }
        return xResult;
    }

    private static ProfiledThreadStateSnapshot takeSnapshot(IProfiledThreadState i_source, boolean i_javaStackTraceIncluded)
    {
        // The tree is copied first so that the frames can point into the copy rather than into the
        // live tree.
        InvocationNodeSnapshot xRoot = InvocationNodeSnapshot.takeSnapshot(i_source.getRootInvocation());
        IInvocationStackFrame[] xSourceFrames = i_source.getFrames();
        // An empty frame array gives an empty copy, and the root copy is still made.
        IInvocationStackFrame[] xFrames = new IInvocationStackFrame[xSourceFrames.length];
        // The first frame runs the root; each next one runs a child of the one before.
        IInvocationNode xNode = xRoot;
        for (int xIdx = 0; xIdx < xFrames.length; xIdx++) {
            if (xIdx > 0) {
                // The node is found by service name among the previous frame's node's children,
                // since the source frame's node belongs to the live tree.
                xNode = xNode.getChildNode(xSourceFrames[xIdx].getInvocationNode().getServiceName());
            }
            // Each copied frame's caller is the copied frame before it, so the call chain also
            // stays within the snapshot.
            xFrames[xIdx] = new FrameSnapshot((xIdx > 0) ? xFrames[xIdx - 1] : null, xSourceFrames[xIdx], xNode);
        }
        return new ProfiledThreadStateSnapshot(i_source, xRoot, xFrames, i_javaStackTraceIncluded);
    }

    public IProfiledThreadInfo getThreadInfo()
    {
        return m_threadInfo;
    }

    /**
     * Keeps only the begin times and the node in the copied tree.
     */
    private static final class FrameSnapshot extends AbstractInvocationStackFrame
    {
        private final IInvocationNode m_invocationNode;

        FrameSnapshot(IInvocationStackFrame i_callingFrame, IInvocationStackFrame i_source, IInvocationNode i_invocationNode)
        {
            super(i_callingFrame, i_source.getBeginEarthTimeMillis(), i_source.getBeginThreadCpuTimeNanos());
            m_invocationNode = i_invocationNode;
        }

        public IInvocationNode getInvocationNode()
        {
            return m_invocationNode;
        }
    }
}
