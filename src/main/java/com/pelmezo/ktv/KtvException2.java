package com.pelmezo.ktv;

public class KtvException2 extends RuntimeException {

	private static final long serialVersionUID = 1L;

    public KtvException2(String message) {
        super(message);
    }

}
