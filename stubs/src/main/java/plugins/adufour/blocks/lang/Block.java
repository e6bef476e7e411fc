// Stands in for the Blocks protocol block: the protocol sets its inputs, runs it, then reads its outputs.
package plugins.adufour.blocks.lang;

import plugins.adufour.blocks.util.VarList;

public interface Block extends Runnable
{
    void declareInput(VarList inputMap);

    void declareOutput(VarList outputMap);
}
