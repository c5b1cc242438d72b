package at.jku.ssw.mevss.cerberus.ci.client.renderer;

/**
 * A value with the errors below and above it; as a {@link Number} it is its value.
 */
public class Average<T extends Number> extends Number {

	private static final long serialVersionUID = 1L;

	public final T value;
	public final T errorDown;
	public final T errorUp;

	/**
	 * One error is used both below and above the value.
	 */
	public Average(T value, T error) {
		this(value, error, error);
	}

	public Average(T value, T errorDown, T errorUp) {
		this.value = value;
		this.errorDown = errorDown;
		this.errorUp = errorUp;
	}

	/**
	 * All four conversions drop both errors, so sorting and rendering as a Number see only the
	 * value.
	 */
	@Override
	public int intValue() {
		return value.intValue();
	}

	@Override
	public long longValue() {
		return value.longValue();
	}

	@Override
	public float floatValue() {
		return value.floatValue();
	}

	@Override
	public double doubleValue() {
		return value.doubleValue();
	}
}
