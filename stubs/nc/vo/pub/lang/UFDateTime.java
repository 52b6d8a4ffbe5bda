/*
 * Stand-in for the host platform: a date and time to the second, written and read as
 * "yyyy-MM-dd HH:mm:ss" (in JSON too).
 */
package nc.vo.pub.lang;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

@JsonAdapter(UFDateTime.Adapter.class)
public final class UFDateTime implements Serializable, Comparable<UFDateTime> {

	private static final long serialVersionUID = 1L;

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final long millis;

	public UFDateTime() {
		this(System.currentTimeMillis());
	}

	public UFDateTime(long millis) {
		this.millis = millis - Math.floorMod(millis, 1000L);
	}

	public UFDateTime(String text) {
		String t = text.trim();
		LocalDateTime time = t.length() <= 10 ? LocalDate.parse(t).atStartOfDay()
				: LocalDateTime.parse(t.substring(0, 19).replace('T', ' '), FORMAT);
		this.millis = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	public long getMillis() {
		return millis;
	}

	@Override
	public int compareTo(UFDateTime o) {
		return Long.compare(millis, o.millis);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UFDateTime && ((UFDateTime) o).millis == millis;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(millis);
	}

	@Override
	public String toString() {
		return FORMAT.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
	}

	public static class Adapter extends TypeAdapter<UFDateTime> {
		@Override
		public void write(JsonWriter out, UFDateTime value) throws IOException {
			out.value(value.toString());
		}

		@Override
		public UFDateTime read(JsonReader in) throws IOException {
			String text = in.nextString();
			return text.isEmpty() ? null : new UFDateTime(text);
		}
	}
}
