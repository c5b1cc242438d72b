/*
 * Abstract string-keyed map with membership test, lookup, insertion and removal.
 */
package at.jku.ssw;

abstract public class Map {

    abstract public boolean containsKey(String elem);

    abstract public Object get(String key);

    abstract public void put(String key, Object value);

    abstract public Object remove(String key);
}
