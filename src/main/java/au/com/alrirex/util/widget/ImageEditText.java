/*
 * Edit text that shows placeholder icons inline and converts its content to and from an HTML
 * string for storing as a preference. insertPlaceholder maps a menu id to a PlaceholderType and
 * parses an img tag whose src is that type's name. FontAwesomeImageGetter turns each src back into
 * a coloured icon drawable. getTextForPreference writes the text as HTML and keeps only the img
 * tags as markup, and setTextFromHtml parses such a string back through the same getter. The img
 * src names are therefore the contract between stored strings and the icons shown.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import androidx.core.text.HtmlCompat;

import app.support.DebugLog;

import com.mikepenz.iconics.IconicsDrawable;

import org.apache.commons.lang3.StringEscapeUtils;

import net.tapnail.R;

/**
 * TextView class used to show message/preference text with placeholder images.
 *  See {@link PlaceholderType} for available image names.
 */
public class ImageEditText extends AppCompatEditText {

	/**
	 * Each constant's name() is written as an img src and compared in getDrawable, so renaming a
	 * constant changes which stored strings map to which icon.
	 */
	enum PlaceholderType {
		Customer,
		Time,
		Date,
		Stylist,
		ServiceMenu,
		Pet,
		Point,
		Reward
	}

	public ImageEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Insert image in current cursor's place, replacing the selection.
	 */
	public void insertPlaceholder(int id) {

		// Any id not listed below, and the initial value, gives the Pet placeholder.
		PlaceholderType imageName = PlaceholderType.Pet;
		if(id == R.id.place_holder_customer) {
			imageName = PlaceholderType.Customer;
		} else if (id == R.id.place_holder_time) {
			imageName = PlaceholderType.Time;
		} else if (id == R.id.place_holder_date) {
			imageName = PlaceholderType.Date;
		} else if (id == R.id.place_holder_stylist) {
			imageName = PlaceholderType.Stylist;
		} else if (id == R.id.place_holder_service_menu) {
			imageName = PlaceholderType.ServiceMenu;
		} else if (id == R.id.place_holder_point) {
			imageName = PlaceholderType.Point;
		} else if (id == R.id.place_holder_reward) {
			imageName = PlaceholderType.Reward;
		} else {
			imageName = PlaceholderType.Pet;
		}

		DebugLog.logDebugFormatted("ImageEditText", "imageName %s", imageName);

		// The enum is concatenated through its name, giving e.g. <img src="Time" />. The parsed
		// Spanned holds one image span that the getter draws as the Time icon.
		Spanned spannedImage = HtmlCompat.fromHtml("<img src=\"" + imageName + "\" />", Html.FROM_HTML_MODE_LEGACY, new FontAwesomeImageGetter(), null);
		int min = getSelectionStart();
		int max = getSelectionEnd();
		// Selection start can be greater than end when text was selected backwards, so the bounds
		// are ordered before replacing. With no selection, start equals end and the icon is simply
		// inserted at the cursor.
		int start = Math.min(min, max);
		int end = Math.max(min, max);
		getText().replace(start, end, spannedImage, 0, spannedImage.length());
	}
	
	/**
	 * Serialises the text to HTML, strips paragraph, underline and line-break tags, then hands the
	 * rest to unescapeHtml4.
	 */
	public String getTextForPreference() {
		String original = HtmlCompat.toHtml(getText(), 0);
		DebugLog.logDebugFormatted("ImageEditText", "original : %s", original);
		
		// Removes opening paragraph tags that carry attributes. The lazy match stops at the first
		// '>', so the rest of the line is kept.
		original = original.replaceAll("<p .+?>", ""); // remove <p style=...> tag
		
		// Img tags are not touched, so placeholders survive. For example, <p dir="ltr">Hi <img
		// src="Customer"></p> becomes Hi <img src="Customer">.
		String converted = original.replace("<p>", "")
				.replace("</p>", "")
				.replace("<u>", "")
				.replace("</u>", "")
				.replace("<br>","");
		// Entities written by toHtml, such as &lt; for a typed bracket, become plain characters
		// again. This is why setTextFromHtml must re-escape brackets that do not start an img tag.
		converted = StringEscapeUtils.unescapeHtml4(converted);
		DebugLog.logDebugFormatted("ImageEditText", "converted : %s", converted);
		return converted;
	}
	
	public void setTextFromHtml(String str){
		// A null string shows as empty text.
		if(str == null) str = "";
		DebugLog.logDebugFormatted("ImageEditText", "original : %s", str);
		// Raw newlines would be collapsed by the HTML parser, so they are kept as br tags.
		// A typed bracket is stored as it is; only the placeholders' img tags are markup.
		String converted = str.replaceAll("<(?!img )", "&lt;").replace("\n", "<br>");
		DebugLog.logDebugFormatted("ImageEditText", "converted : %s", converted);
		setText(HtmlCompat.fromHtml(converted, Html.FROM_HTML_MODE_LEGACY, new FontAwesomeImageGetter(), null));
	}
	
	/**
	 * Shared by insertPlaceholder and setTextFromHtml, so both paths draw identical icons for the
	 * same src.
	 */
	private class FontAwesomeImageGetter implements Html.ImageGetter {

		@Override
		public Drawable getDrawable(String souce) {
			// Converts the text size from pixels to sp, truncated. For example, 42 px at
			// scaledDensity 3 gives 14, and the icon is then sized 24 dp.
			int sizeSp = (int)(getTextSize() / getResources().getDisplayMetrics().scaledDensity);
			DebugLog.logDebugFormatted("ImageEditText", "souce %s sizeSp %d", souce, sizeSp);
			FontAwesome.Icon icon;
			if(PlaceholderType.Customer.name().equals(souce)) {
				icon = FontAwesome.Icon.faw_user;
			} else if(PlaceholderType.Time.name().equals(souce)) {
				icon = FontAwesome.Icon.faw_clock_o;
			} else if(PlaceholderType.Date.name().equals(souce)) {
				icon = FontAwesome.Icon.faw_calendar;
			} else if(PlaceholderType.Stylist.name().equals(souce)) {
				icon = FontAwesome.Icon.faw_smile_o;
			} else if(PlaceholderType.ServiceMenu.name().equals(souce)) {
				icon = FontAwesome.Icon.faw_list;
			} else if(PlaceholderType.Point.name().equals(souce)) {
				icon = FontAwesome.Icon.faw_star;
			} else if(PlaceholderType.Reward.name().equals(souce)) {
				icon = FontAwesome.Icon.faw_gift;
			} else {
				icon = FontAwesome.Icon.faw_paw;
			}
			DebugLog.logDebugFormatted("ImageEditText", "FA test %s %s %s", icon.getFormattedName(), icon.name(), icon.toString());
            // -1 is the ARGB int for opaque white, used as the glyph colour.
            IconicsDrawable builder = new IconicsDrawable(getContext()).icon(icon).color(-1);
			return builder.sizeDp(sizeSp + 10).backgroundColor(getResources().getColor(R.color.bbutton_success)).roundedCornersDp(3).paddingDp(3);
		}
		
	}
}
