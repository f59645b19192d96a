package ch.bruker.jac.config;

public enum FloatPrecision {
	/** 32 float (notice: may suffer from some integer-quantisation effects when showing the float value!) */
	SINGLE,
	/** double float */
	DOUBLE;
}
