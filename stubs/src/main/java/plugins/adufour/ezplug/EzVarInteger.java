// Stands in for EzPlug's integer field: its first default value, or none until it is set.
package plugins.adufour.ezplug;

import plugins.adufour.vars.lang.Var;

public class EzVarInteger extends EzVar<Integer>
{
    public EzVarInteger(String name, Integer[] defaultValues, boolean allowUserInput)
    {
        super(new Var<Integer>(name, defaultValues.length > 0 ? defaultValues[0] : null));
    }
}
