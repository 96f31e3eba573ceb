/*
 * Render prop key "color" that carries a text colour to CrispColorSpanFactory.
 */
package im.crisp.common.markdown.color;

import io.noties.markwon.Prop;

public abstract class CrispColorProps {

    private CrispColorProps() {
    }

    public static final Prop<Integer> COLOR = Prop.of("color");
}
