package com.valdavio.sunwaylifestyle;

/**
 * Integer codes for handler messages. DECODE_SUCCEDED and DECODE_COMPLETE both hold 2, so a
 * handler receiving 2 cannot tell them apart.
 */
public interface IConstants {
    /**
     * Handler for decode messages
     */
    public final static int DECODE = 0;

    /**
     * Handler for quit messages.
     */
    public final static int QUIT = 1;

	/**
	 * Handler for succed decode
	 */
	public final static int DECODE_SUCCEDED = 2;


    /**
     * Handler for decode complete
     */
    public final static int DECODE_COMPLETE = 2;

    /**
     * Handler for decode failed
     */
    public final static int DECODE_FAILED = 3;

    /**
     * Handler for restart preview
     */
    public final static int RESTART_PREVIEW = 5;

    /**
     * Handler for auto focus
     */
    public final static int AUTO_FOCUS = 6;

    /**
     * Handler for decode result
     */
    public final static int DECODE_RESULT = 7;

    /**
	 * Handle for succes decode
     */
    public final static int SUCESS = 4;
	
}
