package at.jku.ssw.mevss.cerberus.ci.client.renderer;

/**
 * A ratio shown as a percentage: its value is the ratio times 100, and the {@link NumberRenderer} appends "%".
 */
public class Percentage extends Number {

	private static final long serialVersionUID = 1L;

	private final double percent;

	public Percentage(Number ratio) {
		// Example: a ratio of 0.125 gives 12.5, and the integer views truncate that to 12.
		this.percent = ratio.doubleValue() * 100;
	}

	@Override
	public int intValue() {
		return (int) percent;
	}

	@Override
	public long longValue() {
		return (long) percent;
	}

	@Override
	public float floatValue() {
		return (float) percent;
	}

	@Override
	public double doubleValue() {
		return percent;
	}
}
