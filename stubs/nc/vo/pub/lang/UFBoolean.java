/*
 * Stand-in for the host platform: a boolean written and read as "Y" or "N" (in JSON too).
 */
package nc.vo.pub.lang;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

@JsonAdapter(UFBoolean.Adapter.class)
public final class UFBoolean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final UFBoolean TRUE = new UFBoolean(true);

	public static final UFBoolean FALSE = new UFBoolean(false);

	private final boolean value;

	private UFBoolean(boolean value) {
		this.value = value;
	}

	public static UFBoolean valueOf(String text) {
		String t = text == null ? "" : text.trim();
		return "Y".equalsIgnoreCase(t) || "true".equalsIgnoreCase(t) ? TRUE : FALSE;
	}

	public boolean booleanValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UFBoolean && ((UFBoolean) o).value == value;
	}

	@Override
	public int hashCode() {
		return Boolean.hashCode(value);
	}

	@Override
	public String toString() {
		return value ? "Y" : "N";
	}

	public static class Adapter extends TypeAdapter<UFBoolean> {
		@Override
		public void write(JsonWriter out, UFBoolean value) throws IOException {
			out.value(value.toString());
		}

		@Override
		public UFBoolean read(JsonReader in) throws IOException {
			return in.peek() == JsonToken.BOOLEAN ? (in.nextBoolean() ? TRUE : FALSE) : valueOf(in.nextString());
		}
	}
}
