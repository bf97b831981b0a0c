package com.km.draw.magic.bitfilter;

/**
 * Callback that receives the drawable id of the effect tile that was picked.
 */
public interface OnEffectSelectedListener {

	void onEffectSelected( int id );

}
