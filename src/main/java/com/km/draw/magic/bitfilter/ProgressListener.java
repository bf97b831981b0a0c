package com.km.draw.magic.bitfilter;

/**
 * Callback that receives the progress of a long operation as an integer.
 */
public interface ProgressListener {

	void onProgress( int value );

}
