// Stand-in for Xaero's World Map HighlighterRegistry: the highlighters the map asks; once ended, its
// list cannot be changed.
package xaero.map.highlight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HighlighterRegistry {
    private List<AbstractHighlighter> highlighters = new ArrayList<>();

    public void register(AbstractHighlighter highlighter) { highlighters.add(highlighter); }

    public void end() { highlighters = Collections.unmodifiableList(highlighters); }

    public List<AbstractHighlighter> getHighlighters() { return highlighters; }
}
