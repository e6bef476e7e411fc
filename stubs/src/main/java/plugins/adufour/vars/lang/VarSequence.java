// Stands in for the Blocks variable that holds a sequence.
package plugins.adufour.vars.lang;

import icy.sequence.Sequence;

public class VarSequence extends Var<Sequence>
{
    public VarSequence(String name, Sequence value)
    {
        super(name, value);
    }
}
