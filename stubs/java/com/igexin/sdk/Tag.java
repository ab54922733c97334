// Stand-in for the push SDK's tag (com.igexin.sdk.Tag), which is not served by Maven Central: a name
// the app subscribes its device under.
package com.igexin.sdk;

public class Tag {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
