/*
 * Holds one recorded drawing step: its phase, a timestamp and four untyped float parameters.
 */
package com.lorvolia.track;

import java.io.Serializable;

/**
 * One action of SignatureView
 * 
 *
 */
public class SignatureTrack implements Serializable {
	/**
	 * Serializable so lists of tracks can travel as values inside the map that TextState writes
	 * with writeMap.
	 */
	private static final long serialVersionUID = 1L;
	
	public SignatureOptType optType;
	public long timestamp;
	public float param1, param2, param3, param4;

	public SignatureTrack(SignatureOptType optType, long timestamp,
			float param1, float param2, float param3, float param4) {
		this.optType = optType;
		this.timestamp = timestamp;
		this.param1 = param1;
		this.param2 = param2;
		this.param3 = param3;
		this.param4 = param4;
	}
}
