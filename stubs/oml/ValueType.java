/*
 * Stand-in for the OML client library's value types, which no registry serves: each names its
 * type in the OML text protocol's schema lines.
 */
package oml;

public enum ValueType {
	OML_STRING_VALUE("string"), OML_DOUBLE_VALUE("double"), OML_INT32_VALUE("int32");

	final String protocolName;

	ValueType(String protocolName) {
		this.protocolName = protocolName;
	}
}
