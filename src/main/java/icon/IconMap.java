/*
 * Keeps one static table from icon names to glyph strings. It is filled once, when the class
 * loads, and is only ever handed out as a read-only view. To draw an icon, a caller looks up its
 * name and sets the returned text on a view that uses the icon typeface.
 */
package icon;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Font Awesome 4 icon names used by the app, mapped to their glyphs in the icon font: a text
 * view using that typeface shows the glyph as the icon.
 */
public final class IconMap {

	/**
	 * The keys are the names callers look up. Each value is a one-character string in the font.
	 */
	private static final Map<String, String> ICONS = new HashMap<String, String>();

	static {
		ICONS.put("fa-address-card-o", "\uf2bc");
		ICONS.put("fa-bar-chart-o", "\uf080");
		ICONS.put("fa-barcode", "\uf02a");
		ICONS.put("fa-book", "\uf02d");
		ICONS.put("fa-calendar-minus-o", "\uf272");
		ICONS.put("fa-camera", "\uf030");
		ICONS.put("fa-check", "\uf00c");
		ICONS.put("fa-child", "\uf1ae");
		ICONS.put("fa-clock-o", "\uf017");
		ICONS.put("fa-cloud-upload", "\uf0ee");
		ICONS.put("fa-credit-card", "\uf09d");
		ICONS.put("fa-envelope", "\uf0e0");
		ICONS.put("fa-exchange", "\uf0ec");
		ICONS.put("fa-external-link", "\uf08e");
		ICONS.put("fa-file-text-o", "\uf0f6");
		ICONS.put("fa-film", "\uf008");
		ICONS.put("fa-gift", "\uf06b");
		ICONS.put("fa-group", "\uf0c0");
		ICONS.put("fa-handshake-o", "\uf2b5");
		ICONS.put("fa-heart", "\uf004");
		ICONS.put("fa-history", "\uf1da");
		ICONS.put("fa-info-circle", "\uf05a");
		ICONS.put("fa-list-ol", "\uf0cb");
		ICONS.put("fa-mars", "\uf222");
		ICONS.put("fa-medkit", "\uf0fa");
		ICONS.put("fa-minus", "\uf068");
		ICONS.put("fa-money", "\uf0d6");
		ICONS.put("fa-paper-plane-o", "\uf1d9");
		ICONS.put("fa-paw", "\uf1b0");
		ICONS.put("fa-picture-o", "\uf03e");
		ICONS.put("fa-plus", "\uf067");
		ICONS.put("fa-question", "\uf128");
		ICONS.put("fa-refresh", "\uf021");
		ICONS.put("fa-scissors", "\uf0c4");
		ICONS.put("fa-shopping-cart", "\uf07a");
		ICONS.put("fa-star", "\uf005");
		ICONS.put("fa-ticket", "\uf145");
		ICONS.put("fa-usd", "\uf155");
		ICONS.put("fa-venus", "\uf221");
	}

	/**
	 * Holds static data only, so it cannot be made.
	 */
	private IconMap() {
	}

	/**
	 * Writing through the returned map throws UnsupportedOperationException. A name that is not in
	 * the table gives null from get(), so callers must handle a missing icon.
	 */
	public static Map<String, String> getIcons() {
		return Collections.unmodifiableMap(ICONS);
	}
}
