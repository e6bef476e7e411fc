// Stands in for EzPlug's base class: its form, the sequences that it opens, and the host's calls into the plug-in.
package plugins.adufour.ezplug;

import icy.sequence.Sequence;

import java.util.ArrayList;
import java.util.List;

public abstract class EzPlug
{
    private final EzGUI ui = new EzGUI();
    private final List<Sequence> sequences = new ArrayList<Sequence>();

    protected abstract void initialize();

    protected abstract void execute();

    public abstract void clean();

    protected void addEzComponent(EzVar<?> component)
    {
        ui.getParameters().add(component);
    }

    public EzGUI getUI()
    {
        return ui;
    }

    /**
     * Keeps the sequence where Icy would open a viewer on it.
     */
    public void addSequence(Sequence sequence)
    {
        sequences.add(sequence);
    }

    public List<Sequence> getSequences()
    {
        return sequences;
    }

    /**
     * Builds the form, as Icy does when the plug-in is started from its menu.
     */
    public void createUI()
    {
        initialize();
    }

    /**
     * Runs the plug-in, as the form's Run button and a protocol do.
     */
    public void run()
    {
        execute();
    }
}
