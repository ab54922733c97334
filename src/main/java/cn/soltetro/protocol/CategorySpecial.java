/*
 * Special-topic entry that inherits everything from GeneralBaseData unchanged.
 */
package cn.soltetro.protocol;

/**
 * 专题栏目（列表 type 22）
 */
public class CategorySpecial extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
}
