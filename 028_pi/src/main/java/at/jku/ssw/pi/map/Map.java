package at.jku.ssw.pi.map;

public abstract class Map {

	public abstract boolean containsKey(String key);

	// liefert null wenn nicht vorhanden
	public abstract Object get(String key);

	// wenn der Eintrag schon vorhanden ist, wird einfach der alte Wert ersetzt
	public abstract void put(String key, Object value);

	// liefert den alten Wert, null wenn nicht vorhanden
	public abstract Object remove(String key);

	/**
	 * Returns Graphviz DOT text. The width variant sets the node width.
	 */
	public abstract String makeDot();
	public abstract String makeDot(float width);
}
