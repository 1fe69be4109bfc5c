/*
 * Checks Util.applySpanUnderline: its text must match Html.fromHtml, and underlined() writes each
 * underlined run in brackets so that each test compares one string.
 */
package org.evrivex.dgems.parser;

import static org.junit.Assert.assertEquals;

import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import org.evrivex.dgems.util.Const;
import org.evrivex.dgems.util.Util;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * XMLParser's rules, through Util.applySpanUnderline as the reflection page uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {

	/**
	 * The text as Html.fromHtml gives it, with each underlined run in brackets.
	 */
	private static String underlined(String html) {
		SpannableString text = Util.getInstance().applySpanUnderline(html);
		assertEquals(Html.fromHtml(html).toString(), text.toString());
		StringBuilder sb = new StringBuilder();
		// Every boundary from 0 to length is visited, the end included, so that a run reaching the
		// last character still gets its "]". For "A b" with b underlined, i=2 has a span only
		// after it and gives "[", and i=3 has one only before it and gives "]".
		for (int i = 0; i <= text.length(); i++) {
			boolean before = i > 0 && text.getSpans(i - 1, i, UnderlineSpan.class).length > 0;
			boolean after = i < text.length() && text.getSpans(i, i + 1, UnderlineSpan.class).length > 0;
			// A boundary with underline on both sides gives no bracket, so touching spans read as
			// one run.
			sb.append(before && !after ? "]" : "").append(after && !before ? "[" : "").append(i < text.length() ? text.charAt(i) : "");
		}
		return sb.toString();
	}

	@Test
	public void spanStyledUnderlineIsARun() {
		assertEquals("[Sincerity in Faith]", underlined(Const.TEST_HTML));
		// The property name matches in any case among other declarations, and line-through does
		// not count.
		assertEquals("A [b] c d", underlined("A <span style=\"color: red; TEXT-DECORATION:underline\">b</span> <span style=\"text-decoration: line-through\">c</span> d"));
	}

	@Test
	public void uElementIsARunWithNestedMarkup() {
		// The nested <b> does not split the run, and the closing </p> adds two newlines.
		assertEquals("Blessed are the [poor in spirit].\n\n", underlined("<p>Blessed are the <u>poor <b>in</b> spirit</u>.</p>"));
	}

	@Test
	public void htmlThatIsNotWellFormedNeverThrows() {
		// The stray </i> and the unclosed tags do not throw; the newline from <br> is not
		// underlined, so it splits the run in two.
		assertEquals("One\u00a0[two]\n[three ]four\n\nfive\n\n", underlined("One&nbsp;<span style=\"text-decoration: underline\">two<br>three</i> </span>four<p>five"));
		assertEquals("a [b c]", underlined("a</b> <span style=\"text-decoration: underline\">b <u>c"));
	}
}
