/*
 * Stand-in for the host platform: a calendar date, written and read as "yyyy-MM-dd" (in JSON too).
 */
package nc.vo.pub.lang;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.time.LocalDate;

@JsonAdapter(UFDate.Adapter.class)
public final class UFDate implements Serializable {

	private static final long serialVersionUID = 1L;

	private final LocalDate date;

	public UFDate() {
		this.date = LocalDate.now();
	}

	public UFDate(String text) {
		this.date = LocalDate.parse(text.trim().substring(0, 10));
	}

	public boolean before(UFDate when) {
		return date.isBefore(when.date);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UFDate && ((UFDate) o).date.equals(date);
	}

	@Override
	public int hashCode() {
		return date.hashCode();
	}

	@Override
	public String toString() {
		return date.toString();
	}

	public static class Adapter extends TypeAdapter<UFDate> {
		@Override
		public void write(JsonWriter out, UFDate value) throws IOException {
			out.value(value.toString());
		}

		@Override
		public UFDate read(JsonReader in) throws IOException {
			String text = in.nextString();
			return text.isEmpty() ? null : new UFDate(text);
		}
	}
}
