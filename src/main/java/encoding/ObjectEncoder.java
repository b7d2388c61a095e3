/*
 * Configures and runs the encoding of objects to bytes. A mutable Builder collects encoders keyed
 * by class plus one fallback, and `build` freezes copies of them into an ObjectEncoder. Each
 * `encode` call hands those maps and the output stream to a new ObjectEncodingContext, which does
 * the actual dispatch.
 */
package encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import config.Configurable;
import config.Configurator;
import encoders.Encoder;
import encoders.EncodingException;
import encoders.ValueEncoder;

public class ObjectEncoder {

	/**
	 * Per-class encoders, set once by the Builder's copy and never changed here.
	 */
	private final Map<Class<?>, Encoder<?>> objectEncoders;
	private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
	/**
	 * Used for values no registered encoder handles; by default it throws EncodingException.
	 */
	private final Encoder<Object> fallbackEncoder;

	ObjectEncoder(Map<Class<?>, Encoder<?>> objectEncoders, Map<Class<?>, ValueEncoder<?>> valueEncoders, Encoder<Object> fallbackEncoder) {
		this.objectEncoders = objectEncoders;
		this.valueEncoders = valueEncoders;
		this.fallbackEncoder = fallbackEncoder;
	}

	public static ObjectEncoder.Builder builder() {
		return new ObjectEncoder.Builder();
	}

	public void encode(Object value, OutputStream outputStream) throws IOException {
		// A fresh context per call, so nothing carries over from one encode to the next.
		new ObjectEncodingContext(outputStream, objectEncoders, valueEncoders, fallbackEncoder).encode(value);
	}

	/**
	 * Collects the output in memory and returns whatever bytes were written.
	 */
	public byte[] encodeToBytes(Object value) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			encode(value, buffer);
		} catch (IOException ex) {
			// ignored
		}
		return buffer.toByteArray();
	}

	public static final class Builder implements Configurable<ObjectEncoder.Builder> {
		/**
		 * Default fallback: reports the concrete class that had no encoder, e.g. "Couldn't find
		 * encoder for type java.lang.Thread".
		 */
		private static final Encoder<Object> DEFAULT_FALLBACK = (value, ctx) -> {
			throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
		};
		private final Map<Class<?>, Encoder<?>> objectEncoders = new HashMap<>();
		private final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
		private Encoder<Object> fallbackEncoder = DEFAULT_FALLBACK;

		public ObjectEncoder build() {
			// The maps are copied, so encoders registered on this Builder after `build` do not
			// reach the returned encoder.
			return new ObjectEncoder(
					new HashMap<>(objectEncoders),
					new HashMap<>(valueEncoders),
					fallbackEncoder
			);
		}

		public ObjectEncoder.Builder configure(Configurator configurator) {
			// The configurator registers through this same builder, so several configurators can
			// be chained before `build`.
			configurator.configure(this);
			return this;
		}

		@Override
		public <U> ObjectEncoder.Builder registerEncoder(Class<U> cls, Encoder<? super U> encoder) {
			objectEncoders.put(cls, encoder);
			// Removing any value encoder for the same class leaves only the object encoder for it.
			valueEncoders.remove(cls);
			return this;
		}

	}

}
