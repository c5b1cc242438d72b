// Stand-in for at.jku.ssw.mevss.indicator.ApplicationIndicatorFactory (desktop-indicator library, no registry serves it).
package at.jku.ssw.mevss.indicator;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ApplicationIndicatorFactory {
	/**
	 * Creates a new, hidden indicator; states, icons, descriptions and sounds (null for none) line up by index.
	 */
	public static <S> ApplicationIndicator<S> create(String name, S[] states, File[] icons, String[] descriptions, File[] sounds, ApplicationIndicator.MenuItem[] menu) throws IOException {
		Image[] images = new Image[icons.length];
		for(int i = 0; i < icons.length; i++) images[i] = ImageIO.read(icons[i]);
		return new ApplicationIndicator<>(name, states, images, descriptions, sounds, menu);
	}
}
