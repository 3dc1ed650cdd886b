/*
 * Pairs an integer code with a label; equality and hashing use only the code.
 */
package com.alsania.domain;

import java.util.Objects;

public class CodeLabel {
	private int code;
	private String label;

	public CodeLabel(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public int getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		CodeLabel that = (CodeLabel) obj;
		// Labels are ignored here: CodeLabel(1, "a") equals CodeLabel(1, "b"), and the two hash
		// alike.
		return this.code == that.code;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(code);
	}

}
