/*
 * Holds license flags and a service volume tier, and packs them into one character and back again.
 * getEncoded adds up bit values (evaluation 1, expirable 2, enterprise 4, and the tier shifted
 * left by 3) to get an index into the encoding alphabet, and returns the single character at that
 * index. decode finds the first character's index in the same alphabet and splits it with the
 * masks, passing each part to the setters. The level setters keep standard and enterprise
 * opposite, and the tier setter rejects any value outside the table's range.
 */
package com.oblano.profiler.tracer;

/**
 * A data class summarizing license level information.
 */
public final class LicenseLevel
{
  private static String mEncodeBase = "ABCDEFGHIJKLMNOPQRZUTVWXYZ" +
                                       "0123456789abcdefghijklmnopqrzutvwxyz";
  /**
   * Bit masks that match the weights getEncoded adds: bit 0 is evaluation, bit 1 is expirable, bit
   * 2 is level, and bits 3 to 5 are the tier.
   */
  private static final int K_MASK_ALL_USABLE = 63;
  private static final int K_MASK_EVALUATION = 1;
  private static final int K_MASK_EXPIRABLE  = 2;
  private static final int K_MASK_LEVEL      = 4;
  private static final int K_MASK_SVT        = 56;
  
  private static final int K_LEVEL_STANDARD   = 0;
  private static final int K_LEVEL_ENTERPRISE = 4;

  private static final int K_SHIFT_SVT = 3;
  
  
  /**
   * Maps a tier to its volume. The table's length sets the valid tiers as 0 to 7, and tier 0 is
   * the unlimited one, stored here as -1.
   */
  private static final int [] K_SVT_VOLUMES =
  {
     -1, //   0 - Unlimited
     25, //   1 - Limited
     50, //   2 - Limited
    100, //   3 - Limited
    150, //   4 - Limited
    250, //   5 - Limited
    500, //   6 - Limited
   1000, //   7 - Limited
    };
   
  
  
  private boolean mphEvaluation;
  private boolean mphExpirable;
  private boolean mphStandardLevel;
  private boolean mphEnterpriseLevel;

  public boolean isEvaluation () { return mphEvaluation; }
  public void setEvaluation (boolean newValue) { mphEvaluation = newValue; }
  public boolean isExpirable () { return mphExpirable; }
  public void setExpirable (boolean newValue) {mphExpirable = newValue; }

  public boolean isStandardLevel () { return mphStandardLevel; }
  /**
   * Also sets the enterprise flag to the opposite value, so setStandardLevel(false) makes the
   * license enterprise. Before either level setter runs, both flags are false.
   */
  public void setStandardLevel (boolean newValue)
  {
    mphStandardLevel = newValue;
    mphEnterpriseLevel = !mphStandardLevel;
  }
  
  public boolean isEnterpriseLevel () { return mphEnterpriseLevel; }
  /**
   * Mirrors setStandardLevel, so calling either setter always leaves exactly one level flag true.
   */
  public void setEnterpriseLevel (boolean newValue)
  {
    mphEnterpriseLevel = newValue;
    mphStandardLevel = !mphEnterpriseLevel;
  }
  
  
  /**
   * @return the minumum valid service volume tier, inclusive.
   */
  public static int getMinSVT () { return 0; }
  
  /**
   * @return the maximum valid service volume tier, inclusive.
   */
  public static int getMaxSVT () { return K_SVT_VOLUMES.length -1; }
  
  public static boolean isValidServiceVolumeTier (int tier)
  {
    boolean xResult;
    
    if (getMinSVT () <= tier && tier <= getMaxSVT ())
      xResult = true;
    else
      xResult = false;
    
    return xResult; 
  }
  
  
  /**
   * Defaults to tier 0, which isUnlimitedSVT treats as unlimited.
   */
  private int mphServiceVolumeTier = 0;  

  public int getServiceVolumeTier () { return mphServiceVolumeTier; }
  /**
   * Throws IllegalArgumentException for a tier outside 0 to 7 and leaves the stored tier
   * unchanged.
   */
  public void setServiceVolumeTier (int newValue)
  {
    if (isValidServiceVolumeTier (newValue))
      mphServiceVolumeTier = newValue;
    else
      throw new IllegalArgumentException ("Invalid Service Volume Tier value: '" + newValue +"'.");
  }

  public boolean isUnlimitedSVT ()
  {
    boolean xResult;

    if (mphServiceVolumeTier == 0) 
      xResult = true;
    else
      xResult = false;

    return xResult;
  }

  public static boolean isUnlimitedSVT (int tier)
  {
    boolean xResult;
    
    if (tier == 0)
      xResult = true;
    else
      xResult = false;
    
    return xResult;
  }
  

  public String getEncoded ()
  {
    int xEncodeIndex = 0; 
  
    if (isEvaluation ())
    xEncodeIndex += 1;

    if (isExpirable ())
    xEncodeIndex += 2;

    if (isEnterpriseLevel ())
    xEncodeIndex += 4;

    // Tier 0 adds nothing in either branch, since 0 shifted is still 0. For example, expirable
    // plus enterprise at tier 2 gives 2 + 4 + (2 << 3) = 22.
    if (! isUnlimitedSVT ())
    xEncodeIndex += getServiceVolumeTier () << K_SHIFT_SVT;

    String xResult = mEncodeBase.substring (xEncodeIndex, xEncodeIndex +1); 
    return xResult;
  }
  

  public void decode (String encoded) throws IllegalArgumentException
  {
    if (encoded == null || encoded.length () == 0) 
      throw new IllegalArgumentException ("Encoded License Level Information is mandatory.");

    // Only the first character is read, and anything after it is ignored.
    int xEncodeIndex = mEncodeBase.indexOf (encoded.substring (0, 1));
    if (xEncodeIndex == -1)
      throw new IllegalArgumentException ("Invalid encoding of the License Level Information.");

    // Index 22, for example, splits into evaluation off (22 & 1 = 0), expirable on (22 & 2),
    // enterprise (22 & 4 = 4), and tier (22 & 56) >> 3 = 2.
    setEvaluation ((xEncodeIndex & K_MASK_EVALUATION) != 0);
    setExpirable  ((xEncodeIndex & K_MASK_EXPIRABLE ) != 0);
    
    switch (xEncodeIndex & K_MASK_LEVEL)
    {
      case K_LEVEL_STANDARD:
        setStandardLevel (true);
        break;
      case K_LEVEL_ENTERPRISE:
        setEnterpriseLevel (true);
        break;
      default:
        throw new IllegalArgumentException ("Unsupported License Level.");
    }

    // Goes through the validating setter, so a tier outside the table makes decode throw.
    setServiceVolumeTier ((xEncodeIndex & K_MASK_SVT) >> 3);
  }


  /**
   * Useful to map structural values into normalized integer units.
   * @param tier A non-negative integer value linearly expressing service volume tiers.
   * @return the real service volume value mapped by the tier.
   */
  public static int getSVTMappedValue (int tier)
  {
    // For example, tier 3 maps to 100 and tier 0 maps to -1.
    if (isValidServiceVolumeTier (tier))
      return K_SVT_VOLUMES[tier];
    else
      throw new IllegalArgumentException ("Invalid Service Volume Tier:'"+tier+"'.");
  }

  
}
