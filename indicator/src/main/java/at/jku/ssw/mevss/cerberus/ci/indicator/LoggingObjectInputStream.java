/*
 * Reads serialized objects as a plain ObjectInputStream does, but enables object resolution so
 * that each object read is printed to standard error with its class, or as "null", before being
 * returned unchanged.
 */
package at.jku.ssw.mevss.cerberus.ci.indicator;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class LoggingObjectInputStream extends ObjectInputStream {
	public LoggingObjectInputStream(InputStream in) throws IOException {
		super(in);
		enableResolveObject(true);
	}

	@Override
	public Object resolveObject(Object obj) throws IOException {
		if(obj != null)
			System.err.println(obj.getClass()+": "+obj.toString());
		else
			System.err.println("null");
		return super.resolveObject(obj);
	}
	
}
