/*
 * Turns a profiling data sample into XML, either written straight to a caller's XmlPrinter or
 * streamed through a pipe. openXmlStream joins a PipedInputStream to a PipedOutputStream, wraps
 * the output end in an XmlPrinter and starts a PrinterThread. That thread calls print and then
 * closes the printer, so the caller reads XML from the returned stream while a separate thread
 * writes it. print does the writing by calling putHeader and then handing the sample to
 * ProfilerXmlPrintHelper.
 */
package com.oblano.profiler.data.xml;

import com.oblano.profiler.data.IProfilingDataSample;
import com.oblano.profiler.util.XmlPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.apache.commons.lang.NullArgumentException;

/**
 * Facade for dumping profiling data into XML.
 */
public class ProfilerXmlTool
{
    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private ProfilerXmlTool()
    {
    }

    public static final InputStream openXmlStream(IProfilingDataSample i_profilingSample)
        throws IOException
    {
        if (i_profilingSample == null)
            { throw new NullArgumentException("profilingSample"); }
        // Defaults the encoding to UTF-8.
        return openXmlStream(i_profilingSample, "UTF-8");
    }

    public static final InputStream openXmlStream(IProfilingDataSample i_profilingSample, String i_encoding)
        throws IOException
    {
        if (i_profilingSample == null)
            { throw new NullArgumentException("profilingSample"); }
        // The pipe has a separate writer thread because reading and writing one pipe from the same
        // thread can deadlock once its buffer fills.
        final PipedInputStream  xIN  = new PipedInputStream();
        final OutputStream      xOUT = new PipedOutputStream(xIN);

        final PrinterThread xPT = new PrinterThread(new XmlPrinter(xOUT, i_encoding), i_profilingSample);
        xPT.start();

        // This returns as soon as the thread starts, so the XML may still be in the middle of
        // being produced.
        return xIN;
    }

    public static final void print(XmlPrinter i_target, IProfilingDataSample i_profilingSample)
        throws IOException
    {
        if (i_target == null)
            { throw new NullArgumentException("target"); }
        if (i_profilingSample == null)
            { throw new NullArgumentException("profilingSample"); }

        final ProfilerXmlPrintHelper pp = new ProfilerXmlPrintHelper(i_target);
        try {
            i_target.putHeader();
            pp.print(i_profilingSample);
        } finally {
            // The flush runs even when putHeader or the helper throws, so output written before
            // the failure still reaches the target.
            i_target.flush();
        }
    }

    private static class PrinterThread
        extends Thread
    {
        final IProfilingDataSample          m_source;
        final XmlPrinter                    m_target;

        public PrinterThread(XmlPrinter i_target, IProfilingDataSample i_profilingSample)
        {
            if (i_target == null)           { throw new NullArgumentException("target"); }
            if (i_profilingSample == null)  { throw new NullArgumentException("profilingSample"); }

            m_target = i_target;
            m_source = i_profilingSample;
        }

        public void run()
        {
            try {
                try {
                    ProfilerXmlTool.print(m_target, m_source);
                } finally {
                    // The printer is closed whether or not printing succeeded.
                    m_target.close();
                }
            } catch (IOException e) {
                // An IOException from printing or closing is only printed to standard error and
                // does not propagate out of the thread.
                e.printStackTrace();
            }
        }
    }
}
