/*
 * Command subclass that keeps a long and a short label alongside the label passed to Command, each
 * exposed through a getter.
 */
import javax.microedition.lcdui.Command;

final class LabeledCommand extends Command {
    private final String hint = null;
    private final String shortLabel;
    private final String longLabel;

    public LabeledCommand(String hint, int type, int priority, String longLabel, String shortLabel, String label) {
        super(label, type, priority);

        this.longLabel = longLabel;
        this.shortLabel = shortLabel;
    }

    /**
     * Shorter form, passing a null short label and a null hint; its argument order differs from
     * the full constructor's.
     */
    public LabeledCommand(String longLabel, String label, int type, int priority) {
        this(null, type, priority, longLabel, null, label);
    }

    public final String getHint() {
        return this.hint;
    }

    public final String getShortLabel() {
        return this.shortLabel;
    }

    public final String getLongLabel() {
        return this.longLabel;
    }
}
