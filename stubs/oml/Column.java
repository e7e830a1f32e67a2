/*
 * Stand-in for the OML client library's column, which no registry serves: one named, typed field
 * of a measurement point.
 */
package oml;

public class Column {

	final String name;
	final ValueType type;

	public Column(String name, ValueType type) {
		this.name = name;
		this.type = type;
	}
}
