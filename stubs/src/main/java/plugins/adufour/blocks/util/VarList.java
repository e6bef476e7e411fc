// Stands in for the Blocks list of a block's variables, in the order added.
package plugins.adufour.blocks.util;

import java.util.ArrayList;

import plugins.adufour.vars.lang.Var;

public class VarList extends ArrayList<Var<?>>
{
}
