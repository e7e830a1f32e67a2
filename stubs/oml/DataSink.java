/*
 * Stand-in for the OML client library's measurement point, which no registry serves. Once added
 * to a started OmlSink, each write sends one tab-separated row: seconds since start, the schema
 * number, the sequence number, then the values.
 */
package oml;

import java.util.List;

public class DataSink {

	final List<Column> columns;
	OmlSink owner;
	int schema;
	private long sequence;

	public DataSink(List<Column> columns) {
		this.columns = columns;
	}

	public void write(String[] values) {
		StringBuilder row = new StringBuilder();
		synchronized (this) {
			row.append((System.currentTimeMillis() - owner.startTime) / 1000.0).append('\t').append(schema)
					.append('\t').append(++sequence);
		}
		for (String value : values) {
			row.append('\t').append(value);
		}
		owner.send(row.append('\n').toString());
	}
}
