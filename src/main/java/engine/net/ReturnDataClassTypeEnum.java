package engine.net;

/**
 * How the reply's "data" is parsed: one object or a list (JSON array).
 */
public enum ReturnDataClassTypeEnum {
	object, list
}
