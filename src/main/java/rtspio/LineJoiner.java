/*
 * Concatenates a list's entries with the separator only between neighbours, never after the last
 * one; join never reads kind. An empty list gives "", and a null entry is written as "null".
 */
package rtspio;

import java.util.List;

/** Joins lines with a separator. The kind says which variant of the merged class is meant. */
public final class LineJoiner {

    public final String separator;
    public final int kind;

    public LineJoiner(String separator, int kind) {
        this.separator = separator;
        this.kind = kind;
    }

    public final String join(List lines) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            text.append(i == 0 ? "" : separator).append(lines.get(i));
        }
        return text.toString();
    }
}
