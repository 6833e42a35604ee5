package com.beldetia.alchemist.util.collections;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list cell renderer that marks every occurrence of the search words in a row's text with a
 * yellow background, ignoring case.
 */
public class MatchHighlightListCellRenderer extends DefaultListCellRenderer {

    /**
     * Any change to the renderer's fields should come with a new value here, since the class is
     * serializable.
     */
    private static final long serialVersionUID = 6020725337127003811L;

    /** The search words; empty words are skipped. */
    private String[] needles = new String[0];

    /**
     * Sets the words to highlight.
     *
     * @param needles the search words, or null for none
     */
    public void setNeedles(final String[] needles) {
        // Copies the array, so later changes to the caller's array do not change what is
        // highlighted.
        this.needles = needles == null ? new String[0] : needles.clone();
    }

    @Override
    public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
            final boolean isSelected, final boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        final String text = value == null ? "" : value.toString();
        final String lower = text.toLowerCase();
        // Marks every character covered by a match, so overlapping matches form one marked run.
        final boolean[] marked = new boolean[text.length()];
        boolean any = false;
        for (String needle : needles) {
            if (needle == null || needle.isEmpty()) {
                continue;
            }
            final String lowerNeedle = needle.toLowerCase();
            // The search resumes at i + 1 rather than after the match, so overlapping matches
            // count: "aa" in "aaa" matches at 0 and 1 and marks all three characters.
            for (int i = lower.indexOf(lowerNeedle); i >= 0; i = lower.indexOf(lowerNeedle, i + 1)) {
                // Lowercasing can change a string's length, so the run is cut off at the end of
                // the original text.
                for (int j = i; j < i + lowerNeedle.length() && j < marked.length; j++) {
                    marked[j] = true;
                    any = true;
                }
            }
        }
        // With no match, the plain text set by the superclass stays and no HTML is built.
        if (any) {
            final StringBuilder html = new StringBuilder("<html>");
            for (int i = 0; i < text.length(); i++) {
                // A span opens at the first character of each marked run.
                if (marked[i] && (i == 0 || !marked[i - 1])) {
                    html.append("<span style=\"background-color:#ffe97a\">");
                }
                final char c = text.charAt(i);
                // Escapes the row text so it is shown literally and not read as markup.
                html.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : String.valueOf(c));
                if (marked[i] && (i == text.length() - 1 || !marked[i + 1])) {
                    html.append("</span>");
                }
            }
            setText(html.append("</html>").toString());
        }
        return this;
    }
}
