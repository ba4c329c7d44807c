// Stand-in for materialiconlib's MaterialDrawableBuilder (not served by the registry): only the
// members this app calls. It holds just the icon names the app uses, each with a word to show.
package net.steamcrafted.materialiconlib;

public class MaterialDrawableBuilder {

    /** The icons the app names. Each one is shown as a short word. */
    public enum IconValue {
        PHONE_ROTATE_LANDSCAPE("Landscape"),
        PHONE_ROTATE_PORTRAIT("Portrait"),
        REPEAT("Repeat"),
        REPEAT_OFF("No repeat"),
        REPEAT_ONCE("Repeat 1"),
        SCREEN_ROTATION("Auto rotate"),
        SHUFFLE("Shuffle");

        final String word;

        IconValue(String word) {
            this.word = word;
        }
    }

    private MaterialDrawableBuilder() {
    }
}
