/*
 * Immutable, serializable pair of an int key and the text a symbol inserts, compared on both
 * parts.
 */
package com.lorvolia.data;

import java.io.Serializable;

/**
 * A symbol of the symbol keyboard: its key for statistics and the text it inserts. Two beans are
 * equal when both key and value are, so the recent list holds each symbol once.
 */
public class SymbolBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int key;
	private final String value;

	public SymbolBean(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SymbolBean)) {
			return false;
		}
		SymbolBean other = (SymbolBean) o;
		// Either side may hold a null value, so two beans with the same key and a null value are
		// equal.
		return key == other.key && (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public int hashCode() {
		// Agrees with equals: key 5 with value "!" gives 31 * 5 + 33 = 188, and a null value adds
		// 0.
		return 31 * key + (value == null ? 0 : value.hashCode());
	}
}
