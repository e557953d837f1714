package com.alretix.msdk;

/**
 * Plain codes, not bit flags. Each number is fixed explicitly. A new code goes before MAX with the
 * next number, so existing codes keep their values.
 */
public enum MSDKStatus implements INativeEnum
{
    SUCCESS ( 0 ),               // All good
    GENERIC_ERROR ( 1 ),         // No specific information is available or there is no convenient/appropriate code
    INVALID_ARGUMENT ( 2 ),      // One or more of the parameters passed was invalid
    INTERNAL_ERROR ( 3 ),        // Some error was encountered during processing the request that could not be recovered from
    OUT_OF_MEMORY ( 4 ),         // Operation failed due to lack of available memory
    NO_DATA_AVAILABLE ( 5 ),     // The result is valid, but there was no data that matched the request
    NOT_FOUND ( 6 ),             // The result is valid, but no information could be found for the given request
    NOT_AUTHORIZED ( 7 ),        // The current user is not authorized to perform the requested operation
    OPERATION_NOT_SUPPORTED ( 8 ),    // The current library implementation does not support the operation.
    NOT_IMPLEMENTED ( 9 ),       // The library stubbed a function but did not implement it
    USER_CANCELED ( 10 ),        // The request was canceled by a user action (e.g. user interaction)
    INVALID_STATE ( 11 ),        // The current operation cannot be performed in current library state
    READY_TO_DISPATCH ( 12 ),    // The operation was successfully queued or started, but we are waiting on something else
    OPERATION_IN_PROGRESS ( 13 ),    // An SDK Operation was still in progress but dispatch was still requested
    ID_MAPPING_CONFLICT_CASE_1 ( 14 ),
    ID_MAPPING_CONFLICT_CASE_2 ( 15 ),
    WAITING_FOR_ID_MAPPING_CONFLICT_RESOLUTION ( 16 ),
    /**
     * The parsing code in MSDKRequest and MSDKResult stops on anything other than SUCCESS. There,
     * PARTIAL_SUCCESS and READY_TO_DISPATCH end the parse like an error.
     */
    PARTIAL_SUCCESS ( 17 ),
    NETWORK_ERROR ( 18 ),
    FAILED_PROFANITY_FILTER ( 19 ),  //Native Platform Profanity filter flagged out the string we requested to be delivered to friend timeline
    RESULT_TRUNCATED ( 20 ),         //SDK truncated result so it doesn't overflow
    CACHE_NOT_FOUND( 21 ),           //No Data Available in Cache
    CACHE_STILL_VALID( 22 ),         //Indicates to SDK this was a cached value
    USER_UNDERAGE ( 23 ),            // User is underage in their social network account or their country
    CONFIGURATION_ERROR(24),           // The SDK detected a configuration error
    MAX_GIFTS_FOR_RECIPIENTS(25),
    /**
     * MAX stays one past the last real code, 25 + 1 = 26.
     */
    MAX ( 26 ); 
    
    private int mNativeMSDKStatusCode;
    
    @Override
	public Boolean isMaskable() {
    	return false;
    }
    
    MSDKStatus ( int returnCode )
    {
        mNativeMSDKStatusCode = returnCode;
    }

    @Override
	public int getNative()
    {
        return mNativeMSDKStatusCode;
    }
    
    public static EnumProxy<MSDKStatus> getProxy(final int val)
    {
    	return new EnumProxy<MSDKStatus>( val, MSDKStatus.class );
    }
    
    public static EnumProxy<MSDKStatus> getProxy(final MSDKStatus val)
    {
    	return new EnumProxy<MSDKStatus>( val, MSDKStatus.class );
    }
}
