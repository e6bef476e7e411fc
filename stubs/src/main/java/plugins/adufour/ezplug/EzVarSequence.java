// Stands in for EzPlug's sequence selector: no sequence until one is chosen.
package plugins.adufour.ezplug;

import icy.sequence.Sequence;
import plugins.adufour.vars.lang.VarSequence;

public class EzVarSequence extends EzVar<Sequence>
{
    public EzVarSequence(String name)
    {
        super(new VarSequence(name, null));
    }
}
