package com.jalvevo.util;

/** Holds a partial MD5 state.
 */
class MD5State {

    /** State of this MD5 object. */
    int[] state;
    
    /** Byte count, used for tracking total amount of data processed. */
    long byteCount;
    
    /** Buffer of the pending bytes waiting to be processed. */
    byte[] buffer = new byte[64];

    public MD5State() {
	byteCount = 0;
	state = new int[4];
	// Standard MD5 initial values

	state[0] = 1732584193;
	state[1] = -271733879;
	state[2] = -1732584194;
	state[3] = 271733878; 
    }
    
    /**
     * Copies the buffer, state and byte count, so this copy can go on without changing the source.
     */
    public MD5State(MD5State from) {
	// Allocates the arrays that the loops below fill.
	this();
	for(int i = 0; i < buffer.length; i++) buffer[i] = from.buffer[i];
    for(int i = 0; i < state.length; i++) state[i] = from.state[i];
	this.byteCount = from.byteCount;
    }

}
