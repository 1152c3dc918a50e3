/*
 * Lets code other than aspects drive the method profiler. A native library loaded during class
 * initialization supplies license registration, snapshots and thread CPU time, and the first
 * subclass instance constructed becomes a static singleton used by getLicense and by snapshot
 * bookkeeping. activate registers a SimpleInvocationTracerListener with MethodProfilerAspect only
 * when the current LicenseInfo is valid. That listener asks the subclass for a CallSignature at
 * each invocation start and passes both keys to an InvocationTracer, while a daemon Timer rechecks
 * dated licenses every hour. Activation, deactivation and server-name changes synchronize on the
 * instance.
 */
package com.oblano.profiler.tracer;

import com.oblano.common.nativeloader.NativeLibLoader;
import com.oblano.profiler.data.IProfilingInvocationStats;
import com.oblano.profiler.data.snapshot.ProfilingDataSample;
import com.oblano.profiler.data.xml.ProfilerXmlTool;
import com.oblano.profiler.intercept.IInvocationContext;
import com.oblano.profiler.intercept.IInvocationListener;
import com.oblano.profiler.intercept.MethodProfilerAspect;
import com.oblano.profiler.tracer.samplers.TracerInvocationStats;
import com.oblano.profiler.tracer.samplers.snapshot.ILicProfilingInvocationStats;
import com.oblano.profiler.util.LogTool;
import com.oblano.tracy.aspects.IMethodCallData;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.apache.commons.logging.Log;

/**
 * Utility class to allow code other than aspects to access profiling engine.
 * 
 */
public abstract class AbstractInvocationProfiler
{
    /** Suffix to use at the end of the name of the library when using a JVM older than 1.5 */
    private static final String JVMPI_SUFFIX = "_sp";

    /**
     * Set by the first constructor call only, and later instances never replace it; getLicense and
     * takeSnapshot dereference it, so they throw NullPointerException before any subclass has been
     * constructed.
     */
    private static AbstractInvocationProfiler mSingletonThis = null;
    /**
     * Daemon timer (constructor argument true), so its hourly expiration checks never keep the JVM
     * alive; it is replaced when cancelling an earlier task throws IllegalStateException.
     */
    private static Timer mLicenseExpirationAgent = new Timer(true);

    /**
     * Starts as UNKNOWN, and setServerName maps null back to it, so listeners never read a null
     * server name.
     */
    private String mServerName = "UNKNOWN";
    private String mProductId;
    /**
     * While null, getLicenseInfo substitutes a fresh LicenseInfo carrying an E01 error, so
     * activate refuses to register a listener.
     */
    private LicenseInfo mLicenseInfo = null;

    /**
     * Called by the listener at each invocation start; the returned CallSignature supplies the
     * calling and called service keys handed to InvocationTracer.
     */
    protected abstract CallSignature getCallSignature(IMethodCallData in_mcd);

    /**
     * For a given method call, this class constructs and returns the Invocation Signature Key.
     * @param in_mcd Method Call Data of the invocation.
     * @return the signature key.
     */
    protected abstract String getSignatureKey(IMethodCallData in_mcd);

    /**
     * Built from getLibraryBaseName during static initialization, so the library name reflects the
     * running JVM's data model and version.
     */
    private static final NativeLibLoader mLibraryLoader = new NativeLibLoader(AbstractInvocationProfiler.getLibraryBaseName());

    static {
    	// The load outcome is exposed through isLibraryLoaded and getLibraryLoadError; the native
    	// methods of this class depend on this library.
    	mLibraryLoader.loadLibSilent();
    }    

    
    private AbstractInvocationProfiler() {
    }

    /**
     * Only the first instance becomes the singleton, but every instance keeps its own product id,
     * which setLicenseKey passes to native registration.
     */
    protected AbstractInvocationProfiler(String in_productId) {
        mProductId = in_productId;
        if (mSingletonThis == null) {
        	mSingletonThis = this;
        }
    }

    /**
     * Retrieves the reference classes, each paired with its short name.
     * 
     * @return the array of name and class pairs.
     */
	public static final Object[][] getReferenceClasses() {
		// Each row holds a short name at index 0 and the Class at index 1; a new array is built
		// per call, so changes made by one caller do not reach another.
		Object[][] result = { {"LicenseInfo", LicenseInfo.class},
				              {"Requester", AbstractInvocationProfiler.class},
				              {"LicenseLevel", LicenseLevel.class},
				              {"InvocationStats", TracerInvocationStats.class},
				              {"InvocationTracer", InvocationTracer.class}
		                      };
		return result;
	}
	
    public static Throwable getLibraryLoadError() {
        return mLibraryLoader.getLoadError();
    }
    
    
    public static boolean isLibraryLoaded() {
        return mLibraryLoader.isLoaded();
    }
    
    
    public static LicenseInfo getLicense() {
        // Delegates to the singleton, so the result reflects the first constructed profiler rather
        // than any other instance.
        return mSingletonThis.getLicenseInfo();
    }
    
	/**
	 * Implemented in the native library; calling it while isLibraryLoaded is false raises
	 * UnsatisfiedLinkError.
	 */
	public static native long getCurrentThreadCpuTime();
	
    
    public LicenseInfo getLicenseInfo() {
        LicenseInfo xResult = null;
        
        // Never returns null: with no license stored it returns a placeholder whose error is the
        // E01 exception, so isValid is false.
        if (mLicenseInfo == null) {
            xResult = new LicenseInfo();
            xResult.setErrorStatus(new LicenseException("Profiler not correctly initialized: E01."));
        } else {
            xResult = mLicenseInfo;
        }
        return xResult;
    }
    
    
    public void setLicenseKey(String in_licenseKey) throws LicenseException {
        // Sends the product id given at construction together with the key to the native layer,
        // which may throw LicenseException or IllegalArgumentException.
        registerLicensedRequester(mProductId, in_licenseKey);
    }
    
    
    public final synchronized void resetCounters() {
        boolean wasActive = isActive();
        // Dropping the listener makes the next activate build a new listener with a new
        // InvocationTracer; reactivation happens only if profiling was active before, and a
        // LicenseException raised there is ignored, leaving profiling off.
        mInvocationListener = null;
        if (wasActive) {
            try {
                activate();
            } catch (LicenseException ex) {
            }
        }
    }
    
    
    public final ProfilingDataSample takeSnapshot(SnapshotParameters in_snapshotParameters)
        throws LicenseException {
        
        // The native result is cast to ProfilingDataSample. If its stats implement
        // ILicProfilingInvocationStats, their node count is offered to the singleton's license,
        // which keeps only the maximum, so counts 40 then 25 leave 40.
        ProfilingDataSample xResult = (ProfilingDataSample) takeLicensedSnapshot(in_snapshotParameters);
        IProfilingInvocationStats xServiceCounters = xResult.getInvocationStats();
        if ((xServiceCounters != null) && (xServiceCounters instanceof ILicProfilingInvocationStats)) {
            mSingletonThis.mLicenseInfo.setAccountableNodeTopCount(((ILicProfilingInvocationStats) xServiceCounters).getAccountableNodeCount());
        }
        return xResult;
    }

    public final InputStream takeXmlSnapshot(String out_encodingName,
                                             SnapshotParameters in_snapshotParameters)
                                             throws IOException, LicenseException {
        InputStream xResult = null;
        // The snapshot is taken first and then serialized by ProfilerXmlTool in the requested
        // encoding, so license failures propagate before any stream is opened.
        xResult = ProfilerXmlTool.openXmlStream(takeSnapshot(in_snapshotParameters), out_encodingName);
        return xResult;
    }


    public synchronized boolean isActive() {
        // Active means MethodProfilerAspect reports the current listener as registered, so the
        // answer comes from the aspect's registry rather than a local flag.
        return MethodProfilerAspect.isRegistered(mInvocationListener);
    }
    
    
    public synchronized void setServerName(String newValue) {
        mServerName = (newValue != null) ? newValue : "UNKNOWN";
        // A registered tracer is updated in place; otherwise the name is read only when a new
        // listener is built.
        if (isActive()) {
           mInvocationListener.setServerName(mServerName);
        }
    }


    public synchronized String getServerName() {
        return mServerName;
    }

    /**
     * Read by each new listener when it builds its InvocationTracer, so a change affects only
     * listeners created afterwards.
     */
    private String mphActivationName = null;
    public synchronized String getActivationName() {
        return mphActivationName;
    }

    protected synchronized void setActivationName(String newValue) {
        mphActivationName = newValue;
    }


    public synchronized void activate(String in_activationName) throws LicenseException {
	    // The name is stored before activating, so a listener created by this call carries it,
	    // while an existing listener keeps its earlier name.
	    setActivationName(in_activationName);
	    activate();
	}
    
    
    public synchronized void activate() throws LicenseException {
        final Log xLogger = log();
        xLogger.debug("Activating Invocation Tracer...");

        // The license is checked only when the profiler is not yet active, so an active profiler
        // stays registered even if its license later becomes invalid.
        if (!isActive()) {
            if (!getLicenseInfo().isValid()) {
                // Throws the stored error, for example the E01 exception when no license is
                // stored, or an ExpiredLicenseKeyException recorded by the expiration check.
                throw getLicenseInfo().getErrorStatus();
            }
            // create tracer if at this point it's empty
            if (mInvocationListener == null) {
            	xLogger.debug("Must create Invocation Tracer instance...");

                // The listener reads the server and activation names now; later server-name
                // changes reach it only through setServerName.
                mInvocationListener = new SimpleInvocationTracerListener(this);
                xLogger.debug("... Invocation Tracer instance created.");
            }
            
            MethodProfilerAspect.registerInvocationListener(mInvocationListener);
            xLogger.debug("... Invocation Tracer activated.");
            xLogger.debug("... Invocation Tracer activated.");
        } else {
            xLogger.debug("... Invocation Tracer is already active.");
        }
    }


    public synchronized void deactivate() {
        final Log xLogger = log();
        boolean xIsLogDebugEnabled = xLogger.isDebugEnabled();
        if (xIsLogDebugEnabled) {
            xLogger.debug("Deactivate profiling...");
        }
        
        // When the profiler is already inactive and debug logging is on, only a message is logged.
        // In every other case the listener is unregistered and dropped, so the next activate
        // starts a fresh tracer.
        if (!isActive() && xIsLogDebugEnabled) {
            xLogger.debug("... Invocation Tracer is already NOT active.");
        } else {
            MethodProfilerAspect.unregisterInvocationListener(mInvocationListener);
            mInvocationListener = null;
            if (xIsLogDebugEnabled) {
                xLogger.debug("... Profiler deactivated.");
            }
        }
    }
            
    
    /**
     * Inner class, so each instance belongs to a profiler. It starts invalid with a "No License
     * Key set." error until one of the setLicenseInfo overloads clears it.
     */
    public final class LicenseInfo
    {
        private static final long K_UNLIMITED_SERVICE_COUNT = -1;
        
        private LicenseInfo()
        { 
        }
        
        /**
         * Unlike the private no-arg form used for the E01 placeholder, this constructor creates a
         * LicenseLevel, which the level and volume queries below read.
         */
        public LicenseInfo(String in_productId)
        {
            mphProductId = in_productId;
            mphLicenseLevel = new LicenseLevel();
        }
        
        private String mphProductId = null;
        public String getProductId()
        {
            return mphProductId;
        }

        private String mphCustomerName = null;
        public String getCustomerName()
        {
            return mphCustomerName;
        }
        
        private Date mphExpirationDate = null;
        public Date getExpirationDate()
        {
            return mphExpirationDate;
        }
        
        public boolean isValid()
        {
        	// Valid exactly when no error is stored: the setLicenseInfo overloads clear the error,
        	// and the expiration check sets it.
        	if (mphErrorStatus == null)
        	{
        		return true;
        	}
        	return false;
        }
        
        private LicenseException mphErrorStatus = new LicenseException("No License Key set.");
        public LicenseException getErrorStatus()
        {
            return mphErrorStatus;
        }
        
        private void setErrorStatus(LicenseException newValue)
        {
            mphErrorStatus = newValue;
        }
        
        private LicenseLevel mphLicenseLevel = null;
        private LicenseLevel getLicenseLevel()
        {
        	return mphLicenseLevel;
        }
        
        public boolean isExpirable()
        {
            return mphLicenseLevel.isExpirable();
        }
        
        public boolean isEvaluation()
        {
            return mphLicenseLevel.isEvaluation();
        }
        
        public boolean isStandardLevel()
        {
            return mphLicenseLevel.isStandardLevel();
        }
        
        public boolean isEnterpriseLevel()
        {
        	return mphLicenseLevel.isEnterpriseLevel();
        }
        
        /** Highest accountable node count seen in a taken snapshot. */
        private long mphAccountableNodeTopCount = 0;        
        
        public long getAccountableNodeTopCount()
        {
            return mphAccountableNodeTopCount;
        }
        
        public void resetAccountableNodeTopCount()
        {
        	mphAccountableNodeTopCount = 0;
        }
        
        private void setAccountableNodeTopCount(long newValue)
        {
            // Keeps the maximum: with a top of 40, offering 25 changes nothing and offering 60
            // raises it to 60, while resetAccountableNodeTopCount returns it to 0.
            if (mphAccountableNodeTopCount < newValue)
            {
                mphAccountableNodeTopCount = newValue;
            }
        }
        
        public int getServicesVolume()
        {
            // Converts the level's tier code into a service volume through LicenseLevel's mapping.
            return LicenseLevel.getSVTMappedValue(mphLicenseLevel.getServiceVolumeTier());
        }
        
        public boolean isUnlimitedServiceVolume()
        {
            return mphLicenseLevel.isUnlimitedSVT();
        }
        
        /**
         * Non-expiring form: it clears the error and leaves the expiration date null, and no timer
         * task is scheduled.
         */
        private void setLicenseInfo(String in_customerName)
        {
            mphCustomerName = in_customerName;
            setErrorStatus(null);
        }
        
        private void setLicenseInfo(String in_customerName, Date in_expirationDate)
            throws ExpiredLicenseKeyException
        {
            // trim requires a non-null customer name, unlike the other overload.
            mphCustomerName = in_customerName.trim();
            mphExpirationDate = in_expirationDate;
            // The error is cleared first, so a date already in the past immediately re-marks the
            // license expired and throws before any timer task is scheduled.
            setErrorStatus(null);
            checkLicenseExpiration();
            try
            {
                // Any earlier checker for this license is cancelled, so only one task per license
                // polls the date.
                if (mExpirationCheckTask != null)
                {
                    mExpirationCheckTask.cancel();
                    mExpirationCheckTask = null;
                }
            }
            catch (IllegalStateException ise)
            {   // Replace the timer with a new one.
                mLicenseExpirationAgent = new Timer(true);
            }
            
            mExpirationCheckTask = new ExpirationDateChecker(mSingletonThis, this);
            // The first run happens at the expiration instant and then every 3600000 ms (one
            // hour); each run rechecks the date and cancels itself once it finds the license
            // expired.
            mLicenseExpirationAgent.schedule(mExpirationCheckTask, in_expirationDate, 3600000L);
        }
        
        private ExpirationDateChecker mExpirationCheckTask = null;

        /**
         * Parses in_startDate as yyyyMMdd digits, adds the day count (cast to int) and moves to
         * 23:59:59. For example, a start on the 28th of a 30-day month plus 5 days rolls over to
         * the 3rd of the next month at 23:59:59.
         */
        private Date getExpirationDate(long in_startDate, long in_numberOfDays)
            throws ParseException
        {
        	SimpleDateFormat xSDF = new SimpleDateFormat("yyyyMMdd");
        	Date xStartDate = xSDF.parse(Long.toString(in_startDate));
        	Calendar xCalendar = Calendar.getInstance();
        	xCalendar.setTime(xStartDate);
        	xCalendar.add(Calendar.DAY_OF_MONTH, (int) in_numberOfDays);
        	xCalendar.set(Calendar.HOUR_OF_DAY, 23);
        	xCalendar.set(Calendar.MINUTE, 59);
        	xCalendar.set(Calendar.SECOND, 59);
        	return xCalendar.getTime();
        }
        
        private void checkLicenseExpiration() throws ExpiredLicenseKeyException
        {
            // The license counts as expired when its date is strictly before now; the error is
            // stored before throwing, so isValid turns false and a later activate rethrows it.
            if (getExpirationDate().before(new Date()))
            {
                setErrorStatus(new ExpiredLicenseKeyException("License Key has expired.", getExpirationDate()));
                throw (ExpiredLicenseKeyException) getErrorStatus();
            }
        }
    }


    /**
     * Bridges MethodProfilerAspect callbacks to one InvocationTracer: begin asks the owning
     * profiler for the call signature and starts a trace, and end tells the returned context that
     * the call finished.
     */
    protected final static class SimpleInvocationTracerListener
        implements IInvocationListener {
        private final InvocationTracer m_invocationTracer;



        private final AbstractInvocationProfiler m_profiler;

        public SimpleInvocationTracerListener(AbstractInvocationProfiler in_profiler) {
            super();
            m_profiler = in_profiler;
            m_invocationTracer = new InvocationTracer(m_profiler.getServerName(),
                                                      m_profiler.getActivationName());
        }

        

        public InvocationTracer getInvocationTracer() {
            return m_invocationTracer;
        }


        public IInvocationContext notifyInvocationBegin(IMethodCallData in_mcd) {
            CallSignature callSign = m_profiler.getCallSignature(in_mcd);
            // The returned context carries the traced invocation, and notifyInvocationEnd finishes
            // it through invocationHasEnded.
            return m_invocationTracer.traceInvocationBegin(callSign.getCallingServiceSignatureKey(),
                                                           callSign.getServiceSignatureKey());
        }


        public void notifyInvocationEnd(IInvocationContext invocationContext) {
            invocationContext.invocationHasEnded();
        }


        public void setServerName(String newValue) {
            m_invocationTracer.setServerName(newValue);
        }
    }

    
    /**
     * Null after deactivate or resetCounters, and assigned mainly inside synchronized methods of
     * this profiler.
     */
    private SimpleInvocationTracerListener mInvocationListener;

    /**
     * Immutable pair of the caller's signature key and the callee's signature key, in the order
     * traceInvocationBegin takes them.
     */
    public static class CallSignature {
    	private final String m_callingServiceSignatureKey;
        private final String m_serviceSignatureKey;
        
        public CallSignature(String in_callingServiceSignatureKey,
                             String in_serviceSignatureKey) {
            m_callingServiceSignatureKey = in_callingServiceSignatureKey;
            m_serviceSignatureKey = in_serviceSignatureKey;
        }
        
        public String getCallingServiceSignatureKey() {
            return m_callingServiceSignatureKey;
        }

        public String getServiceSignatureKey() {
            return m_serviceSignatureKey;
        }
    }


    /**
     * Get the CRC for a Class File.
     * @param in_cls Class Object of the class from which the CRC is desired. 
     * @return the CRC (Cyclic Redundancy Check) of the given class file.
     * @throws IOException if the corresponding resource is not found.
     */
    public static long calculateClassCRC(Class in_cls) throws IOException  {
        long xResult = 0L;
        String xResourceName = in_cls.getName();
        // The resource name is the simple class name plus .class, resolved against the class's
        // package, so a.b.Foo becomes Foo.class and a nested class keeps its dollar part, for
        // example Outer$Inner.class.
        int xDotPosition = xResourceName.lastIndexOf('.');
        if (xDotPosition != -1) {
            xResourceName = xResourceName.substring(xDotPosition + 1);
        }
        xResourceName += ".class";
        
        InputStream xInput = in_cls.getResourceAsStream(xResourceName);
        if (xInput == null) {
            throw new IOException("Resource not found: '" + xResourceName + "'.");
        }
        Checksum xCS = new CRC32();
        BufferedInputStream xBIS = null;
        try {
            xBIS = new BufferedInputStream(xInput);
            int xLengthRead = 0;
            byte[] xReadBuffer = new byte[0x2000];
            
            // Reads chunks of 0x2000 bytes (8 KB) until read returns -1, and feeds the CRC only
            // the bytes actually read in each chunk.
            while ((xLengthRead = xBIS.read(xReadBuffer)) > 0) {
                xCS.update(xReadBuffer, 0, xLengthRead);
            }
        } finally {
            // Close errors are ignored; closing the buffered stream also closes the resource
            // stream beneath it.
            if (xBIS != null) {
                try {
                    xBIS.close();
                }   catch (IOException ex) {
                }
            }
        }
        // A CRC32 value fits in 32 bits, so the returned long is between 0 and 0xFFFFFFFF.
        xResult =  xCS.getValue();
        return xResult;
    }


    public static boolean isStackTraceCapable()
    {
        return InvocationTracer.isStackTraceCapable();
    }

    
    /**
     * The native result must be a ProfilingDataSample, or the cast in takeSnapshot fails.
     */
    private native Object takeLicensedSnapshot(SnapshotParameters in_snapshotParameters)
        throws LicenseException;

    private native void registerLicensedRequester(String in_productId, String in_licenseKey)
        throws LicenseException, IllegalArgumentException;

    
    private LicenseInfo createLicenseInfo(String in_productId)
    {
        return new LicenseInfo(in_productId);
    }
    
    
    /**
     * Example names: "wia_tracer64" on a 64-bit JVM at 1.5 or above, "wia_tracer_sp" below 1.5.
     * Version parsing reads the leading number up to its first fraction, so "11.0.2" gives 11.0
     * and "21" gives 21, and any failure defaults to 1.3, which adds the suffix.
     */
    private static String getLibraryBaseName() {
        StringBuffer xResult = new StringBuffer("wia_tracer");
        
        try{
            String xDataModel = System.getProperty("sun.arch.data.model");
            // Only a value of exactly 64 appends the suffix 64; any other value, a missing
            // property or a thrown SecurityException leaves the base name unchanged.
            if(xDataModel!=null && xDataModel.equals("64"))
                xResult.append(xDataModel);
            
        }catch(Throwable e){}                  
        
        float xJavaVersion;

        try {
            String xAux = System.getProperty("java.version").replaceFirst("^(\\d+(\\.\\d+)?).*$", "$1");
            xJavaVersion = Float.parseFloat(xAux);
        } catch (Throwable thr) {
            xJavaVersion = 1.3f;
        }
        
        if (xJavaVersion < 1.5f) {
            xResult.append(JVMPI_SUFFIX);
        }
        return xResult.toString();
    }
    
    
    protected void finalize() throws Throwable
    {
        // Unregisters a listener that is still set from MethodProfilerAspect before the superclass
        // finalizer runs.
        if (mInvocationListener != null)
        {
            MethodProfilerAspect.unregisterInvocationListener(mInvocationListener);
            mInvocationListener = null;
        }
        super.finalize();
    }

    /**
     * Timer task that rechecks one LicenseInfo and cancels its own schedule once it detects
     * expiration.
     */
    private static class ExpirationDateChecker
    extends TimerTask {
        private LicenseInfo mParentLicense;
        final AbstractInvocationProfiler owner;
        
        private ExpirationDateChecker(AbstractInvocationProfiler in_profiler) {
            owner = in_profiler;
            mParentLicense = null;
        }
        
        public ExpirationDateChecker(AbstractInvocationProfiler in_profiler,
                                LicenseInfo in_parentLicense) {
            owner = in_profiler;
            mParentLicense = null;
            mParentLicense = in_parentLicense;
        }
        
        public void run()
        {
            try
            {
                // On expiry, checkLicenseExpiration has already stored the error, so later isValid
                // and activate calls see it before the task stops.
                mParentLicense.checkLicenseExpiration();
            }
            catch (ExpiredLicenseKeyException elke)
            {
                cancel();
            }
        }
    }

    /**
     * Fetched lazily from LogTool on the first call to log().
     */
    private static Log mLogger = null;

    private static Log log() {
        if (mLogger == null) {
            mLogger = LogTool.getLog(AbstractInvocationProfiler.class);
        }           
        
        return mLogger;
    }
}
