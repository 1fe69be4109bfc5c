package org.evrivex.dgems.parser;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evrivex.dgems.util.Const;

/**
 * Finds the underlined runs of the server's HTML: u elements, and elements styled
 * text-decoration: underline. Each styled element gets a u element inside it, and Html.fromHtml
 * then gives the same text as for the HTML as it came, with an UnderlineSpan over each run. The
 * HTML need not be well-formed: a close tag with no open one is left alone, and elements left open
 * are closed at the end.
 */
public class XMLParser {

	private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>");
	private static final Pattern UNDERLINE_STYLE = Pattern.compile("text-decoration\\s*:[^;\"']*underline", Pattern.CASE_INSENSITIVE);
	private static final Pattern VOID_TAG = Pattern.compile("br|hr|img|input|meta|link", Pattern.CASE_INSENSITIVE);

	public Spanned getSpannedXml(String html) {
		StringBuilder sb = new StringBuilder();
		// open elements, innermost last; an underlined one is marked by a leading '!'
		ArrayList<String> open = new ArrayList<String>();
		Matcher m = TAG.matcher(html);
		int last = 0;
		while (m.find()) {
			sb.append(html, last, m.start());
			last = m.end();
			String name = m.group(2).toLowerCase();
			if (m.group(1).length() > 0) {
				int i = Math.max(open.lastIndexOf(name), open.lastIndexOf("!" + name));
				// elements left open inside this one close with it
				while (i >= 0 && open.size() > i) {
					if (open.remove(open.size() - 1).startsWith("!")) {
						sb.append(Const.UNDERLINE_END_TAG);
					}
				}
				sb.append(m.group());
			} else {
				sb.append(m.group());
				boolean underline = UNDERLINE_STYLE.matcher(m.group(3)).find();
				if (underline) {
					sb.append(Const.UNDERLINE_START_TAG);
				}
				if (!m.group(3).endsWith("/") && !VOID_TAG.matcher(name).matches()) {
					open.add(underline ? "!" + name : name);
				} else if (underline) {
					sb.append(Const.UNDERLINE_END_TAG);
				}
			}
		}
		sb.append(html.substring(last));
		for (String name : open) {
			if (name.startsWith("!")) {
				sb.append(Const.UNDERLINE_END_TAG);
			}
		}
		// Html.fromHtml turns a run's line breaks into spaces: each line of a run is a run of its own
		SpannableStringBuilder spanned = new SpannableStringBuilder(Html.fromHtml(sb.toString()));
		for (UnderlineSpan span : spanned.getSpans(0, spanned.length(), UnderlineSpan.class)) {
			int start = spanned.getSpanStart(span);
			int end = spanned.getSpanEnd(span);
			spanned.removeSpan(span);
			for (int i = start; i < end; i++) {
				if (spanned.charAt(i) == '\n') {
					start = i + 1;
				} else if (i + 1 == end || spanned.charAt(i + 1) == '\n') {
					spanned.setSpan(new UnderlineSpan(), start, i + 1, 0);
				}
			}
		}
		return spanned;
	}
}
