package cn.soltetro.utils;

import java.io.Serializable;

/**
 * The logo of a recording: the recording's file path and its logo URL.
 */
public class RecordLogoData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String fileName = "";
	public String logoUrl = "";
}
